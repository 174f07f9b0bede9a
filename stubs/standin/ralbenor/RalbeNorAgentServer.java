/*
 * Stands in for a RALBENOR payment server (port 9070), which cannot be reached from here. It
 * answers one com.ralbenor.client.Agent request per connection, on the wire described in Agent:
 * merchant id, then an AES/GCM frame (IV first, key = SHA-256 of the merchant's encryption key);
 * the reply is code 0 and a frame, or a non-zero code and a writeUTF text (1: the request does
 * not decrypt, 2: the request is malformed).
 * Approves and declines by the stand-in's rule (standin.Verdict; a FULFIL, which has no card,
 * follows its RALBENOR_REF). Each reply gets a new 16-digit RALBENOR_REF, and an approval the
 * Verdict's auth code as RESULT.
 */
package standin.ralbenor;

import com.ralbenor.client.Card;
import com.ralbenor.client.Issuer;

import standin.Verdict;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class RalbeNorAgentServer
{
    /** The merchant key com.ralbenor.Test uses. */
    public static final String TEST_KEY = "0123456789abcdef";

    private static final SecureRandom RANDOM = new SecureRandom();

    private RalbeNorAgentServer()
    {
    }

    /**
     * Answers one request encrypted with the merchant key set by the system property
     * standin.ralbenor.key (the plug-in's X_ENCRYPTION_KEY), else {@link #TEST_KEY}, then closes
     * the socket.
     */
    public static void serve(Socket s) throws IOException
    {
        serve(s, System.getProperty("standin.ralbenor.key", TEST_KEY));
    }

    /** Answers one request encrypted with the given merchant key, then closes the socket. */
    public static void serve(Socket s, String merchantKey) throws IOException
    {
        try (Socket socket = s)
        {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            in.readInt(); // merchant id: the key is the one set for this stand-in
            int length = in.readInt();
            if (length < 32 || length > 65536)
            {
                error(out, 2, "Malformed request");
                return;
            }
            byte[] frame = new byte[length];
            in.readFully(frame);
            Map<String, String> request = new HashMap<>();
            try
            {
                String text = new String(cipher(merchantKey, Cipher.DECRYPT_MODE, Arrays.copyOf(frame, 16))
                    .doFinal(frame, 16, length - 16), StandardCharsets.UTF_8);
                for (String line : text.split("\n"))
                {
                    int eq = line.indexOf('=');
                    if (eq > 0)
                        request.put(line.substring(0, eq), line.substring(eq + 1));
                }
            }
            catch (GeneralSecurityException e)
            {
                error(out, 1, "Request does not decrypt under the merchant key");
                return;
            }
            String type = request.get("TYPE");
            String amount = request.get("AMOUNT");
            String number = request.get("CARD_NUMBER");
            if (type == null || amount == null || request.get("CURRENCY") == null)
            {
                error(out, 2, "Malformed request");
                return;
            }
            StringBuilder reply = new StringBuilder();
            Verdict v = Verdict.of(number, null, request.get("RALBENOR_REF"), amount);
            if (v.approved)
                reply.append("STATUS=AUTHORISED\nMESSAGE=Authorised\nRESULT=").append(v.auth).append('\n');
            else
                reply.append("STATUS=DECLINED\nMESSAGE=").append(v.text).append('\n');
            reply.append("TIMESTAMP=").append(System.currentTimeMillis()).append('\n');
            reply.append("RALBENOR_REF=").append(RANDOM.nextLong(1000000000000000L, 10000000000000000L)).append('\n');
            if (number != null)
            {
                Card card = new Card();
                card.setCardNumber(new BigInteger(number));
                Issuer issuer = card.getIssuer();
                if (issuer != null)
                    reply.append("CARD_TYPE=").append(issuer.cardType()).append('\n');
            }
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            byte[] body;
            try
            {
                body = cipher(merchantKey, Cipher.ENCRYPT_MODE, iv).doFinal(reply.toString().getBytes(StandardCharsets.UTF_8));
            }
            catch (GeneralSecurityException e)
            {
                throw new IOException(e);
            }
            out.writeInt(0);
            out.writeInt(16 + body.length);
            out.write(iv);
            out.write(body);
            out.flush();
        }
    }

    private static void error(DataOutputStream out, int code, String text) throws IOException
    {
        out.writeInt(code);
        out.writeUTF(text);
        out.flush();
    }

    private static Cipher cipher(String merchantKey, int mode, byte[] iv) throws GeneralSecurityException
    {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(merchantKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
