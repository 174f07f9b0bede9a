/*
 * Stands in for a RALBENOR payment server (port 9070), which cannot be reached from here. It
 * answers one com.ralbenor.client.Agent request per connection, on the wire described in Agent:
 * merchant id, then an AES/CBC frame (IV first, key = SHA-256 of the merchant's encryption key);
 * the reply is code 0 and a frame, or a non-zero code and a writeUTF text (1: the request does
 * not decrypt, 2: the request is malformed).
 * Approves when the card number passes the Luhn check (a FULFIL, which has no card, needs its
 * RALBENOR_REF) and the amount is at most 1000.00; declines otherwise. Each reply gets a new
 * 16-digit RALBENOR_REF, and an approval a new 6-character auth code as RESULT.
 */
package standin.ralbenor;

import com.ralbenor.client.Card;
import com.ralbenor.client.Issuer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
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
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class RalbeNorAgentServer
{
    /** The merchant key com.ralbenor.Test uses. */
    public static final String TEST_KEY = "0123456789abcdef";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final BigDecimal LIMIT = new BigDecimal("1000.00");

    private RalbeNorAgentServer()
    {
    }

    /** Answers one request encrypted with {@link #TEST_KEY}, then closes the socket. */
    public static void serve(Socket s) throws IOException
    {
        serve(s, TEST_KEY);
    }

    /** Answers one request encrypted with the given merchant key, then closes the socket. */
    public static void serve(Socket s, String merchantKey) throws IOException
    {
        try (Socket socket = s)
        {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            in.readInt(); // merchant id: one key serves every merchant here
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
            boolean cardOk = (number == null) ? request.containsKey("RALBENOR_REF") : luhn(number);
            boolean amountOk = new BigDecimal(amount).compareTo(LIMIT) <= 0;
            if (cardOk && amountOk)
            {
                reply.append("STATUS=AUTHORISED\nMESSAGE=Authorised\nRESULT=").append(authCode()).append('\n');
            }
            else
            {
                reply.append("STATUS=DECLINED\nMESSAGE=Declined: ")
                    .append(cardOk ? "amount above " + LIMIT : "card number fails the Luhn check").append('\n');
            }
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
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /** Luhn check: from the right, every second digit doubled (less 9 above 9); the sum ends in 0. */
    private static boolean luhn(String number)
    {
        int sum = 0;
        for (int i = number.length() - 1, n = 0; i >= 0; i--, n++)
        {
            int d = number.charAt(i) - '0';
            if (d < 0 || d > 9)
                return false;
            if (n % 2 == 1)
                d = (d * 2 > 9) ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return number.length() > 0 && sum % 10 == 0;
    }

    private static String authCode()
    {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ0123456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++)
            code.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return code.toString();
    }
}
