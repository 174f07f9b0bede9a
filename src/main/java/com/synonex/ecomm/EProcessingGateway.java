package com.synonex.ecomm;

/**
 *  Authorize.Net style gateway for eProcessing
 *
 */
public class EProcessingGateway extends AuthnetGateway {
  /**
   *	Host of the CGI
   */
  protected String gateway_hostname = "www.eProcessingNetwork.com";
  /**
   *	Path of the CGI
   */
  protected String gateway_filepath = "/cgi-bin/an/order.pl";
  /**
   * 	get the gateway host
   */
  protected String getGatewayHost() { return gateway_hostname; }

  /**
   *	get the filepath
   */
  protected String getGatewayFilepath() { return gateway_filepath; }
	/**
	 *  Returns the name of the Gateway type
	 *
	 * @return    a String representation of the Gateway type
	 */
	public String toString() {
		return "eProcessing";
	}
}
