package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import telvofen.ssl.JMbuf;

/**
 * Part of the gateway stand-in (see {@link GatewayStandIn}): LINKPOINT (1129 test, 1139 live) and
 * PSIGATE (1139), raw TLS with a client certificate. One frame each way: 'S','S','L','S', 3, 9, 0, 0,
 * the body size (int32), then entries of 0x84, the key (int32 length, ISO-8859-1 bytes), a value
 * flag and the value (0x41 int32, 0x42 float32, 0x48 float64, 0x44 string), read and written with
 * the client's own codec (telvofen.ssl.JMbuf).
 * <p>
 * In: CN (card), TOTAL, TYPE (2 post-auth, 3 credit, 9 void follow RefNum, else oid), oid, addr,
 * zip. Out: APPROVAL "Y:&lt;auth code&gt;&lt;id&gt;:&lt;AVS&gt;:PS" or "N:&lt;text&gt;", REF (the
 * order number), TIME.
 */
final class TelvofenReplies {

    private TelvofenReplies() {
    }

    static void register(GatewayStandIn s) {
        s.raw(1129, true, true, TelvofenReplies::serve);
        s.raw(1139, true, true, TelvofenReplies::serve);
    }

    /** The client's buffer, with the read and write ends it keeps to itself. */
    private static final class Frame extends JMbuf {
        Frame(byte[] b) {
            super(b);
        }

        Map<String, Object> entries() {
            Map<String, Object> m = new HashMap<>();
            while (rptr < eptr) {
                read_octet();
                String key = read_string();
                byte flag = read_octet();
                m.put(key, (flag & 0x01) != 0 ? (Object) read_int() : (flag & 0x02) != 0 ? (Object) read_float()
                    : (flag & 0x08) != 0 ? (Object) read_double() : read_string());
            }
            return m;
        }

        void put(String key, String value) {
            write_octet((byte) 0x84);
            write_string(key);
            write_octet((byte) 0x44);
            write_string(value);
        }

        byte[] bytes() {
            return Arrays.copyOf(buf, eptr);
        }
    }

    static void serve(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] header = new byte[12];
        in.readFully(header);
        byte[] body = new byte[((header[8] & 0xff) << 24) | ((header[9] & 0xff) << 16) | ((header[10] & 0xff) << 8) | (header[11] & 0xff)];
        in.readFully(body);
        Map<String, Object> f = new Frame(body).entries();
        int type = f.get("TYPE") instanceof Integer ? (Integer) f.get("TYPE") : 0;
        String oid = (String) f.get("oid"), ref = (String) f.get("RefNum");
        String original = Verdict.empty(ref) && (type == 2 || type == 3 || type == 9) ? oid : ref;
        Object total = f.get("TOTAL");
        Verdict v = Verdict.of((String) f.get("CN"), null, original,
            type == 9 || !(total instanceof Double) ? null : BigDecimal.valueOf((Double) total).toPlainString());
        Frame reply = new Frame(new byte[0]);
        reply.put("APPROVAL", v.approved ? "Y:" + v.auth + v.id + ":" + Verdict.avs((String) f.get("addr"), (String) f.get("zip")) + ":PS"
            : "N:" + v.text);
        reply.put("REF", Verdict.empty(oid) ? "OR" + v.id : oid);
        reply.put("TIME", new Date().toString());
        byte[] out = reply.bytes();
        DataOutputStream o = new DataOutputStream(s.getOutputStream());
        o.write(new byte[] {'S', 'S', 'L', 'S', 3, 9, 0, 0});
        o.writeInt(out.length);
        o.write(out);
        o.flush();
        GatewayStandIn.log(s.getLocalPort() + " telvofen TYPE " + type + " -> " + (v.approved ? "approved" : "declined"));
    }
}
