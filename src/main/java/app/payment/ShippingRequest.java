/*
 * Builds an element named shipping from fourteen constructor arguments, wrapping each one as a
 * text-only child in argument order. It extends XmlElement directly rather than a request class
 * and offers no getters, so its values are only reached through the child list or the written XML.
 */
package app.payment;

public class ShippingRequest extends XmlElement {
    public ShippingRequest(String lastName,String firstName,
			   String companyName,String address,
			   String city,String province,
			   String postalCode,String country,
			   String phoneNumber,String fax,
			   String tax1,String tax2,
			   String tax3,String shippingCost) {
	super("shipping",ELEMENT_TYPE);
	// Children are written in this order, because writeIndented walks the children vector from
	// front to back.
	addChild(createElementWithText("last_name",lastName));
	addChild(createElementWithText("first_name",firstName));
	addChild(createElementWithText("company_name",companyName));
	addChild(createElementWithText("address",address));
	addChild(createElementWithText("city",city));
	addChild(createElementWithText("province",province));
	addChild(createElementWithText("postal_code",postalCode));
	addChild(createElementWithText("country",country));
	addChild(createElementWithText("phone_number",phoneNumber));
	addChild(createElementWithText("fax",fax));
	addChild(createElementWithText("tax1",tax1));
	addChild(createElementWithText("tax2",tax2));
	addChild(createElementWithText("tax3",tax3));
	addChild(createElementWithText("shipping_cost",shippingCost));
    }
}
