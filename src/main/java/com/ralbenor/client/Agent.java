package com.ralbenor.client;

import com.ralbenor.client.errors.BadAgent;
import com.ralbenor.client.errors.BadEncryptionKey;
import com.ralbenor.client.errors.BadHost;
import com.ralbenor.client.errors.BadMerchantId;
import com.ralbenor.client.errors.BadPassword;
import com.ralbenor.client.errors.BadPort;
import com.ralbenor.client.errors.BadRequest;
import com.ralbenor.client.errors.BadTimeout;
import com.ralbenor.client.errors.CryptoErrorReport;
import com.ralbenor.client.errors.NetworkErrorReport;
import com.ralbenor.client.errors.ServerErrorReport;
import com.ralbenor.errors.BugReport;
import com.ralbenor.errors.FailureReport;
import com.ralbenor.logging.Logger;
import com.ralbenor.util.Misc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Hashtable;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 ** Sends requests to a RalbeNor server on behalf of one merchant.
 **<P>
 ** Each request uses one TCP connection to host:port. The client writes the
 ** merchant id (4-byte big-endian int), then a frame: a 4-byte length and
 ** that many bytes, a random 16-byte IV followed by the request text under
 ** AES/GCM/NoPadding, whose 128-bit tag makes an altered frame fail to
 ** decrypt. The AES key is the SHA-256 digest of the merchant's
 ** encryption key (UTF-8). The server answers with a 4-byte code: 0 and a
 ** frame holding the reply text under the same key, or another code and a
 ** <TT>writeUTF</TT> text, reported as a <TT>ServerErrorReport</TT>.
 **<P>
 ** The texts are UTF-8 lines <TT>NAME=value</TT>. The request has TYPE (AUTH,
 ** PRE, REFUND, FULFIL, MANUAL_AUTH or MANUAL_REFUND), PASSWORD, CURRENCY (ISO
 ** code), AMOUNT (formatted by the currency), and as they apply
 ** MERCHANT_REF, CARD_NUMBER, EXPIRY and START (MMYY), ISSUE, AUTH_CODE and
 ** RALBENOR_REF. The reply has STATUS (AUTHORISED or DECLINED), MESSAGE,
 ** RESULT, TIMESTAMP (ms), RALBENOR_REF, CARD_TYPE, ISSUER and COUNTRY.
 **/
public class Agent {

	private InetAddress host;
	private Integer port;
	private Integer timeout;
	private Integer merchantId;
	private String password;
	private String encryptionKey;

	private static final SecureRandom RANDOM = new SecureRandom();

	/** Sets the server's address. */
	public synchronized void setHost(InetAddress host) {
		this.host = host;
	}

	/** Sets the server's port. */
	public synchronized void setPort(int port) {
		this.port = Integer.valueOf(port);
	}

	/** Sets the connect and read timeout in milliseconds (0 waits for ever). */
	public synchronized void setTimeout(int timeout) {
		this.timeout = Integer.valueOf(timeout);
	}

	/** Sets the merchant id. */
	public synchronized void setMerchantId(Integer merchantId) {
		this.merchantId = merchantId;
	}

	/** Sets the merchant's password. */
	public synchronized void setPassword(String password) {
		this.password = password;
	}

	/** Sets the merchant's encryption key. */
	public synchronized void setEncryptionKey(String encryptionKey) {
		this.encryptionKey = encryptionKey;
	}

	/**
	 ** Verifies the agent's settings.
	 ** @return <TT>null</TT> if they pass, otherwise a <TT>BadAgent</TT>
	 **		holding a report for each bad field.
	 **/
	public synchronized BadAgent verify() {
		BadAgent error = new BadAgent("Agent fails verification");
		if (host == null) {
			error.add(new BadHost("Unspecified mandatory field"));
		}
		if (port == null) {
			error.add(new BadPort("Unspecified mandatory field"));
		} else if (port.intValue() <= 0 || port.intValue() > 65535) {
			error.add(new BadPort("Must be between 1 and 65535: " + port));
		}
		if (timeout == null) {
			error.add(new BadTimeout("Unspecified mandatory field"));
		} else if (timeout.intValue() < 0) {
			error.add(new BadTimeout("Must not be negative: " + timeout));
		}
		if (merchantId == null) {
			error.add(new BadMerchantId("Unspecified mandatory field"));
		} else if (merchantId.intValue() <= 0) {
			error.add(new BadMerchantId("Must be positive: " + merchantId));
		}
		if (Misc.emptyString(password)) {
			error.add(new BadPassword("Unspecified mandatory field"));
		}
		if (Misc.emptyString(encryptionKey)) {
			error.add(new BadEncryptionKey("Unspecified mandatory field"));
		}
		return (error.numThrowables() == 0) ? null : error;
	}

	/**
	 ** Verifies the agent and the request, sends the request and returns the
	 ** server's response. A declined transaction is a response, not a failure.
	 ** Each request, response and failure is logged when a logger is given.
	 ** @exception FailureReport <TT>BadAgent</TT>, <TT>BadRequest</TT>,
	 **		<TT>NetworkErrorReport</TT>, <TT>ServerErrorReport</TT>,
	 **		<TT>CryptoErrorReport</TT> or <TT>BugReport</TT>.
	 **/
	public Response request(Request request, Logger logger) throws FailureReport {
		try {
			return send(request, logger);
		} catch (FailureReport report) {
			log(logger, report.toString());
			throw report;
		} catch (RuntimeException e) {
			BugReport report = new BugReport(e);
			log(logger, report.toString());
			throw report;
		}
	}

	private synchronized Response send(Request request, Logger logger) throws FailureReport {
		BadAgent badAgent = verify();
		if (badAgent != null) {
			throw badAgent;
		}
		if (request == null) {
			throw new BadRequest("Unspecified mandatory request");
		}
		BadRequest badRequest = request.verify();
		if (badRequest != null) {
			throw badRequest;
		}
		String type = typeOf(request);
		String amount = request.getCurrency().format(request.getAmount());
		StringBuffer text = new StringBuffer();
		field(text, "TYPE", type);
		field(text, "PASSWORD", password);
		field(text, "CURRENCY", request.getCurrency().getCode());
		field(text, "AMOUNT", amount);
		if (request instanceof CardRequest) {
			CardRequest cardRequest = (CardRequest) request;
			Card card = cardRequest.getCard();
			field(text, "MERCHANT_REF", cardRequest.getMerchantRef());
			field(text, "CARD_NUMBER", card.getCardNumber());
			field(text, "EXPIRY", monthYear(card.getExpiryDate()));
			field(text, "START", monthYear(card.getStartDate()));
			field(text, "ISSUE", card.getIssueNumber());
		}
		if (request instanceof CardAuthCodeRequest) {
			field(text, "AUTH_CODE", ((CardAuthCodeRequest) request).getAuthCode());
		}
		if (request instanceof FulfillRequest) {
			field(text, "RALBENOR_REF", ((FulfillRequest) request).getRalbeNorRef());
			field(text, "AUTH_CODE", ((FulfillRequest) request).getAuthCode());
		}
		log(logger, "Sending " + type + " request for " + amount + " "
			+ request.getCurrency().getCode() + " to " + host + ":" + port + "\n");
		Response response = new AgentResponse(parse(exchange(text.toString())));
		log(logger, response + "\n");
		return response;
	}

	private static String typeOf(Request request) throws BadRequest {
		if (request instanceof FulfillRequest) return "FULFIL";
		if (request instanceof ManualAuthRequest) return "MANUAL_AUTH";
		if (request instanceof ManualRefundRequest) return "MANUAL_REFUND";
		if (request instanceof PreRequest) return "PRE";
		if (request instanceof RefundRequest) return "REFUND";
		if (request instanceof AuthRequest) return "AUTH";
		throw new BadRequest("Unsupported request type: " + request.getClass().getName());
	}

	private static void field(StringBuffer text, String name, Object value) {
		if (value != null) {
			text.append(name).append('=').append(value).append('\n');
		}
	}

	/** Gives month and two-digit year as MMYY, or null for no date. */
	private static String monthYear(Calendar date) {
		if (date == null) {
			return null;
		}
		int month = date.get(Calendar.MONTH) + 1;
		int year = date.get(Calendar.YEAR) % 100;
		return (month < 10 ? "0" : "") + month + (year < 10 ? "0" : "") + year;
	}

	private static Hashtable parse(String text) {
		Hashtable fields = new Hashtable();
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++) {
			int eq = lines[i].indexOf('=');
			if (eq > 0) {
				fields.put(lines[i].substring(0, eq), lines[i].substring(eq + 1));
			}
		}
		return fields;
	}

	/** Sends the request text and returns the reply text. */
	private String exchange(String text) throws FailureReport {
		byte[] frame;
		try {
			byte[] iv = new byte[16];
			RANDOM.nextBytes(iv);
			byte[] body = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
			frame = new byte[16 + body.length];
			System.arraycopy(iv, 0, frame, 0, 16);
			System.arraycopy(body, 0, frame, 16, body.length);
		} catch (GeneralSecurityException e) {
			throw new CryptoErrorReport(e);
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port.intValue()), timeout.intValue());
			socket.setSoTimeout(timeout.intValue());
			DataOutputStream out =
				new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			out.writeInt(merchantId.intValue());
			out.writeInt(frame.length);
			out.write(frame);
			out.flush();
			DataInputStream in =
				new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			int code = in.readInt();
			if (code != 0) {
				throw new ServerErrorReport(code, in.readUTF());
			}
			int length = in.readInt();
			if (length < 32 || length > 65536) {
				throw new IOException("Bad reply length: " + length);
			}
			byte[] reply = new byte[length];
			in.readFully(reply);
			try {
				return new String(
					cipher(Cipher.DECRYPT_MODE, java.util.Arrays.copyOf(reply, 16))
						.doFinal(reply, 16, length - 16),
					StandardCharsets.UTF_8);
			} catch (BadPaddingException | IllegalBlockSizeException e) {
				// A reply that does not decrypt is garbled in transit or under another key.
				throw new NetworkErrorReport(e);
			} catch (GeneralSecurityException e) {
				throw new CryptoErrorReport(e);
			}
		} catch (IOException e) {
			throw new NetworkErrorReport(e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		byte[] key = MessageDigest.getInstance("SHA-256")
			.digest(encryptionKey.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}

	private static void log(Logger logger, String text) {
		if (logger != null) {
			logger.log(text.endsWith("\n") ? text : text + "\n");
		}
	}
}
