package com.ralbenor.client;

import com.ralbenor.client.errors.BadAmount;
import com.ralbenor.client.errors.BadCurrency;
import com.ralbenor.client.errors.BadRequest;

import java.math.BigDecimal;

/**
 ** Common ground of all requests.
 **/
public abstract class Request {

	
	/**************************************************************************/
	/* Currency */

	private Currency currency;

	/**
	 ** Gets the currency of the request.
	 **<P>
	 ** The <TT>Response</TT> validates each numeric value that it includes with
	 ** this object's currency.
	 **/
	public final Currency getCurrency() {
		// Every field access locks this instance, so verify sees currency and amount from one
		// consistent state.
		synchronized (this) {
			return currency;
		}
	}

	/**
	 ** Sets a specified <TT>Currency</TT> as the currency of the request.
	 **/
	public final void setCurrency(Currency currency) {
		
		synchronized (this) {
			this.currency = currency;
		}	
	}

	
	/**
	 ** Verifies that this request contains a valid currency.
	 ** @return <TT>null</TT> if this <TT>Request</TT> passes verification.
	 **		Otherwise returns a <TT>BadCurrency</TT> (a descendant of
	 **		<TT>ErrorReport</TT>).
	 **/
	public final BadCurrency verifyCurrency() {
		synchronized (this) {
			if (currency == null) {
				return new BadCurrency("Unspecified mandatory field");
			} else {
				return null;
			}
		}
	}

	
	/**************************************************************************/
	/* Amount */

	private BigDecimal amount;

	/**
	 ** Gets the monetary amount of the request.
	 **/
	public final BigDecimal getAmount() {
		synchronized (this) {
			return amount;
		}
	}

	/**
	 ** Sets a specified float as the monetary amount of the request.
	 **<P>
	 ** Please note that using of this method may result in a loss of accuracy.
	 **<P>
	 ** The <TT>Response</TT> validates each numeric value that it includes with
	 ** the <TT>Request</TT>'s currency.
	 **/
	public final void setAmount(float amount) {
		
		synchronized (this) {
			// String.valueOf keeps the short decimal form. For example, 0.1f becomes 0.1 rather
			// than the binary expansion that a float-to-double widening would carry.
			this.amount = new BigDecimal(String.valueOf(amount));
		}
	}

	/**
	 ** Sets a specified double as the monetary amount of the request.
	 **<P>
	 ** Please note that using of this method may result in a loss of accuracy.
	 **<P>
	 ** The <TT>Response</TT> validates each numeric value that it includes with
	 ** the <TT>Request</TT>'s currency.
	 **/
	public final void setAmount(double amount) {
		
		synchronized (this) {
			// The same conversion applies to doubles: 0.1 stays 0.1 instead of
			// 0.1000000000000000055511151231257827021181583404541015625.
			this.amount = new BigDecimal(String.valueOf(amount));
		}	
	}

	/**
	 ** Sets a specified <TT>BigDecimal</TT> as the monetary amount of the
	 ** request.
	 **<P>
	 ** The <TT>Response</TT> validates each numeric value that it includes with
	 ** the <TT>Request</TT>'s currency.
	 **/
	public final void setAmount(BigDecimal amount) {
		
		synchronized (this) {
			// Null is accepted here and later reported by verifyAmount as an unspecified field.
			this.amount = amount;
		}	
	}

	
	/**
	 ** Verifies that this request contains a valid amount, and currency
	 ** (necessary because an amount cannot be verified in the absence of a
	 ** known currency).
	 ** @return <TT>null</TT> if this <TT>Request</TT> passes verification.
	 **		Otherwise returns a <TT>BadAmount</TT> (a descendant of
	 **		<TT>ErrorReport</TT>).
	 **/
	public final BadAmount verifyAmount() {
		
		synchronized (this) {
			// A missing amount is reported whatever the currency. An amount without a currency is
			// reported because it cannot be checked.
			if (amount != null) {
				if (currency == null) {
					return new BadAmount(
						"Specified but no currency to verify against: "
						+ amount
					);
				} else {
					// A null result from the currency means the amount passes.
					return currency.verifyAmount(amount);
				}
			} else {
				return new BadAmount("Unspecified mandatory field");
			}
		}
	}
	
	/**************************************************************************/

	/** Verifies currency and amount; returns <TT>null</TT> if both pass. */
	BadRequest verify() {
		
		synchronized (this) {
			// Both checks always run, so one BadRequest can hold currency and amount failures
			// together. add skips whichever of them is null.
			BadRequest error = null;
			// Check currency
			BadCurrency badCurrrency = verifyCurrency();
			// Check amount
			BadAmount badAmount = verifyAmount();
			// Check for errors
			if (badCurrrency != null || badAmount != null) {
				error = new BadRequest("Request fails verification");
				error.add(badCurrrency);
				error.add(badAmount);
			}
			return error;
		}
	}

}
