/*
 * Checks a JRequest and a JOrder, flattens both into one Hashtable of named fields, sends it with
 * JTransport.SSLsend and turns the reply table into a JCharge. Failed checks, a null reply and
 * exceptions inside the send-and-parse block are all reported by setting an error on the JCharge
 * and returning it at once. The reply is read in a fixed order: an ENUM error first, then FRAUD,
 * then TIME, REF and finally the colon-separated APPROVAL string.
 */
package telvofen.ssl;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  Sends payment transactions through the client.
 */
public class JPayment {
	/**
	 *  processTransaction method takes JRequest and JOrder as parameters and
	 *  returns a JCharge object.  This method sends the request via 
	 *  JTransport.
	 */
	public JCharge processTransaction(JRequest request, JOrder order) {
		Hashtable hashdata = new Hashtable();//data
		Hashtable hashreturn = null;

		// The single result object; every exit path, early or late, returns this same instance.
		JCharge charge = new JCharge();

		int result = request.getResult();

		if (result < 0 || result > 3) {
			charge.setError(JError.JErrorCode(4012));
			return charge;
		}

		int chargetype = request.getChargeType();

		// Accepted charge types are 0 to 3 and also 9; anything else is rejected before any other
		// check.
		if ((chargetype < 0 || chargetype > 3) && chargetype != 9) {
				charge.setError(JError.JErrorCode(4011));
				return charge;
		}
		if (request.getConfigFile().equals("")) {
			charge.setError(JError.JErrorCode(3001));
			return charge;
		}

		// Card, expiry and switch fields are only checked and only sent for charge types 0 and 1;
		// other types skip these checks.
		if (chargetype == 0 || chargetype == 1)  {
			if(request.getCardNumber().equals("")) {
				charge.setError(JError.JErrorCode(4004));
				return charge;
			} else {
				int cardlen = request.getCardNumber().length();

				// Card lengths from 13 to 19 inclusive pass, so a 12-digit number gets 4018 and a
				// 20-digit number gets 4017.
				if(cardlen < 13) {
					charge.setError(JError.JErrorCode(4018));
					return charge;
				} else {
					if(cardlen > 19) {
						charge.setError(JError.JErrorCode(4017));
						return charge;
					}
				}
			}	

			int month = new Integer(request.getExpMonth()).intValue();
	
			if(month < 1 || month > 12) {
				charge.setError(JError.JErrorCode(4005));
				return charge;
			}
	
			int year = new Integer(request.getExpYear()).intValue();

			// Only the upper bound is checked, so the year is expected as at most two digits.
			if(year > 99) {
				charge.setError(JError.JErrorCode(4006));
				return charge;
			}
		}


		//Build the request fields
		hashdata.put("module","payment");
		hashdata.put("CN",request.getCardNumber());
		hashdata.put("EM",request.getExpMonth());
		hashdata.put("EY",request.getExpYear());
		hashdata.put("email",request.getEmail());

		hashdata.put("TYPE", new Integer(request.getChargeType()));
		hashdata.put("TOTAL", new Double(request.getChargeTotal()));

		hashdata.put("CF",request.getConfigFile());

		hashdata.put("RefNum", request.getReferenceNumber());

		hashdata.put("zip", request.getZip());
		hashdata.put("addr", request.getAddr());

		hashdata.put("res", new Integer(request.getResult()));

		hashdata.put("ip", request.getIp());

		hashdata.put("oid",order.getOid());		
		hashdata.put("userid",order.getUserid());		
		hashdata.put("bname",order.getBname());			
		hashdata.put("bcompany",order.getBcompany());		
		hashdata.put("baddr1",order.getBaddr1());			
		hashdata.put("baddr2",order.getBaddr2());			
		hashdata.put("bcity",order.getBcity());			
		hashdata.put("bstate",order.getBstate());			
		hashdata.put("bzip",order.getBzip());			
		hashdata.put("bcountry",order.getBcountry());		
		hashdata.put("sname",order.getSname());			
		hashdata.put("saddr1",order.getSaddr1());			
		hashdata.put("saddr2",order.getSaddr2());			
		hashdata.put("scity",order.getScity());			
		hashdata.put("sstate",order.getSstate());			
		hashdata.put("szip",order.getSzip());			
		hashdata.put("scountry",order.getScountry());		
		hashdata.put("phone",order.getPhone());			
		hashdata.put("fax",order.getFax());			
		hashdata.put("refer",order.getRefer());				
		hashdata.put("shiptype",order.getShiptype());		
		hashdata.put("shipping",new Double(order.getShipping()));			
		hashdata.put("tax",new Double(order.getTax()));
		hashdata.put("subtotal",new Double(order.getSubtotal()));			
		hashdata.put("vattax",new Double(order.getVattax()));			
		hashdata.put("comments",order.getComments());		

		hashdata.put("poNumber",request.getPONumber());
		hashdata.put("taxExmpt",new Integer(request.getTaxExmpt()));

		if (request.getChargeType() == 0 || request.getChargeType() == 1) {
			hashdata.put("switchdate",request.getSwitchStartDate());
			hashdata.put("switchissue",request.getSwitchIssueNumber());
		}

		String current = null;
		String post = null;

		// Each item is flattened into keys prefixed "item_" plus its position in the order, not
		// its item number; for example, the choice of the second option on the first item is
		// stored under "item_0_option_1_choice".
		for (int x=0; x < order.getItemcount(); x++) {
			JOrderItem item = order.getItems(x);

			// Compares every pair of items, so any two items sharing an item number reject the
			// whole order with 4015 before it is sent.
			for (int y=0; y < order.getItemcount(); y++) {
				if (x != y) {
					if (item.getItemNumber() == order.getItems(y).getItemNumber()){
						charge.setError(JError.JErrorCode(4015));
						return charge;
					}
				}
			}

			// ESD types outside 0 to 2 (NONE, SOFTGOOD, KEY) are rejected.
			if (item.getESDType() < 0 || item.getESDType() > 2) {
				charge.setError(JError.JErrorCode(7005));
				return charge;
			}

			current = "item_"+x;
			post = "_itemnum";
			hashdata.put(current+post,new Integer(item.getItemNumber()));

			post = "_itemid";
			hashdata.put(current+post,item.getItemID());

			post = "_description";
			hashdata.put(current+post,item.getDescription());

			post = "_price";
			hashdata.put(current+post,new Double(item.getPrice()));

			post = "_quantity";
			hashdata.put(current+post,new Integer(item.getQuantity()));

			post = "_esdtype";
			hashdata.put(current+post,new Integer(item.getESDType()));

			post = "_softfile";
			hashdata.put(current+post,item.getSoftFile());

			post = "_serial";
			hashdata.put(current+post,item.getSerial());

			int opcount = item.getOptionCount();
			post = "_noptions";
			hashdata.put(current+post,new Integer(opcount));

			for (int z=0; z<opcount; z++) {
				JOption option = item.getOptions(z);

				post = "_option_"+z+"_option";
				hashdata.put(current+post,option.getOption());

				post = "_option_"+z+"_choice";
				hashdata.put(current+post,option.getChoice());
			}
		}
	
		// The item count lets the receiver know how many item_ prefixes to read; it is 0 for an
		// empty order, and then the loop above adds no item keys.
		hashdata.put("nitems",new Integer(order.getItemcount()));

		try {
			JTransport trans = new JTransport();
			hashreturn = trans.SSLsend(hashdata, request);
	
			if (hashreturn == null) {
				charge.setError(JError.JErrorCode(2502));
				return charge;
			}

			Integer enumerror = null;
			// A server-side error number takes priority over every other field in the reply.
			if ((enumerror  = (Integer)hashreturn.get("ENUM")) != null) {
				charge.setError(JError.JErrorCode(enumerror));
				return charge;
			}

			Integer fraud = null;
			if ((fraud  = (Integer)hashreturn.get("FRAUD")) != null) {
				charge.setApproved("DECLINED");
				String returnerror = JFraud.parseFraud(fraud);

				// The FraudShield text from "FS" is appended only when that flag bit is set in the
				// fraud value.
				if ((fraud.intValue() & JFraud.FRAUDSHIELD_PRESENT) > 0) {
					String fsdata = (String)hashreturn.get("FS");
					if (fsdata != null)
						returnerror = returnerror + fsdata;
				}

				charge.setError(returnerror);

				String ref = null;
				if ((ref = (String)hashreturn.get("REF")) != null)
					charge.setOrdernum(ref);

				return charge;
			}

			String ref = null;


	
			// TIME and REF are copied before APPROVAL is parsed, so a reply without APPROVAL still
			// returns a charge carrying them and no approval status.
			if((ref = (String)hashreturn.get("TIME")) != null) {
				charge.setTime(ref);
			}

			if((ref = (String)hashreturn.get("REF")) != null) {
				charge.setOrdernum(ref);
			}

			String response = (String)hashreturn.get("APPROVAL");

			if(response != null) {
				// StringTokenizer drops empty tokens, so "Y::X" yields only two parts; fewer than
				// two parts gives 2503.
				StringTokenizer st = new StringTokenizer(response, ":");

				Vector z = new Vector(4);
	
				while (st.hasMoreTokens()) {
					z.addElement(st.nextToken());
				}
	
				if(z.size() < 2) {
					charge.setError(JError.JErrorCode(2503));
					return charge;
				} else if (z.elementAt(0).equals("NTEST")) {
						charge.setApproved("DECLINED");
						charge.setError("TEST");
						return charge;
				} else if (z.elementAt(0).equals("YTEST")) {
						charge.setApproved("APPROVED");
						charge.setError("TEST");
						return charge;
				} else if (((String)z.elementAt(0)).equals("Y")) {
					String temp2 = (String)z.elementAt(1);
					charge.setApproved("APPROVED");
					// For "Y:123456ABC", the first six characters become the code ("123456") and
					// the rest the reference ("ABC"); "Accepted" or a value of six or fewer
					// characters is kept whole as the code.
					if (!temp2.equals("Accepted") && temp2.length() > 6) {
						charge.setCode(temp2.substring(0,6));
						charge.setRef(temp2.substring(6));
					} else {
						charge.setCode(temp2);
					}
	
					if(z.size() > 2) {
						charge.setAVSCode((String)z.elementAt(2));
					}
	
					if(z.size() > 3) {
						charge.setPayServ((String)z.elementAt(3));
					}
	
					// One ESD name is added per order item, read from keys "ESD0", "ESD1" and so
					// on; a missing key passes null.
					for (int x = 0; x < order.getItemcount(); x++) {
						charge.addESDName((String)hashreturn.get("ESD"+x));
					}
				} else {
					charge.setApproved("DECLINED");
	
					// Any first token other than those above is a decline, and the error text is
					// the reply with its first two characters removed, so "N:Declined" becomes
					// "Declined".
					String returnerror = response.substring(2);
					charge.setError(returnerror);
				}
			}
		} catch (Exception e) {
			// Any exception from the transport or from reply parsing, such as a ClassCastException
			// on an unexpected field type, is reported with the same code as a null reply.
			charge.setError(JError.JErrorCode(2502));
		}

		return charge;
	}
}
