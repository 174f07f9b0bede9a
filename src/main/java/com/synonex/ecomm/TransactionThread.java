package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

/**
 * Runs one gateway's buildRequest() on its own thread and hands the response to the plug-in
 * through setResponse. A failure hands on null. The thread is a daemon, so a gateway that
 * never answers does not keep the JVM alive after the plug-in stops waiting.
 */
public class TransactionThread extends Thread
{
	private final AbstractGateway gateway;
	private final AuthnetFM plugin;

	public TransactionThread(AbstractGateway gateway, AuthnetFM plugin)
	{
		this.gateway = gateway;
		this.plugin = plugin;
		setDaemon(true);
	}

	public void run()
	{
		GatewayResponseBase r = null;
		try {
			r = gateway.buildRequest();
		} catch (Throwable t) {
			FMPluginBroker.debug(this, "Transaction failed: " + t);
		}
		plugin.setResponse(r);
	}
}
