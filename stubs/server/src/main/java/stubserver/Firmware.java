// Stand-in for the app's backend: the firmware packages (described in seed/firmware.json) that the app downloads for OTA.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Packages by platform and hardware version, each with its firmware versions. A package file is laid
 * out the way the app's OTA code reads it: bin i starts at 0, 102400 or 204800 with a 32-byte header
 * (3-6 size, 7-10 checksum, 11-12 page size, 13-14 page count, 15-17 version, 18-21 base address,
 * 22-25 address check, 28 header check; all big-endian) followed by the bin's bytes.
 */
final class Firmware {
    static final String DOWNLOAD = "robot/ota/download/";
    private static final int[] BIN_AT = {0, 102400, 204800};
    private static final int HEADER = 32;

    static final class Ver {
        int id;
        String version, uploadTime, upgradeInfo, fileName;
        boolean force;
        JsonArray bins;
    }

    static final class Pkg {
        String platform, hardware;
        final List<Ver> versions = new ArrayList<>();

        Ver current() {
            Ver best = null;
            for (Ver v : versions) if (best == null || compare(v.version, best.version) > 0) best = v;
            return best;
        }

        Ver before(Ver cur) {
            Ver best = null;
            for (Ver v : versions) {
                if (compare(v.version, cur.version) < 0 && (best == null || compare(v.version, best.version) > 0)) best = v;
            }
            return best;
        }

        Ver version(String version) {
            for (Ver v : versions) if (compare(v.version, version) == 0) return v;
            return null;
        }
    }

    private final List<Pkg> pkgs = new ArrayList<>();
    private final Map<String, Ver> byFile = new HashMap<>();
    private final Map<Ver, byte[]> built = new HashMap<>();

    Firmware(JsonArray seed) {
        int id = 1;
        for (JsonElement e : seed) {
            JsonObject p = e.getAsJsonObject();
            Pkg pkg = new Pkg();
            pkg.platform = p.get("productPlatform").getAsString();
            pkg.hardware = p.get("hardwareVersion").getAsString();
            for (JsonElement ve : p.getAsJsonArray("versions")) {
                JsonObject o = ve.getAsJsonObject();
                Ver v = new Ver();
                v.id = id++;
                v.version = o.get("version").getAsString();
                v.uploadTime = o.get("uploadTime").getAsString();
                v.upgradeInfo = o.get("upgradeInfo").getAsString();
                v.force = o.get("force").getAsBoolean();
                v.bins = o.getAsJsonArray("bins");
                v.fileName = pkg.platform + "_" + pkg.hardware + "_" + v.version + ".bin";
                pkg.versions.add(v);
                byFile.put(v.fileName, v);
            }
            pkgs.add(pkg);
        }
    }

    /** The package of the platform for that hardware version, else the platform's first one. */
    Pkg find(String platform, String hardware) {
        Pkg first = null;
        for (Pkg p : pkgs) {
            if (!p.platform.equals(platform)) continue;
            if (hardware != null && compare(p.hardware, hardware) == 0) return p;
            if (first == null) first = p;
        }
        return first;
    }

    byte[] file(String fileName) {
        Ver v = byFile.get(fileName);
        return v == null ? null : bytes(v);
    }

    synchronized byte[] bytes(Ver v) {
        return built.computeIfAbsent(v, Firmware::build);
    }

    /** The first bin's checksum as hex, the form the device reports its own check code in. */
    String checkCode(Ver v) {
        byte[] f = bytes(v);
        return String.format("%02x%02x%02x%02x", f[7], f[8], f[9], f[10]);
    }

    /** Compares "V1.0.16" with "1.0.9" by number; null sorts first. */
    static int compare(String a, String b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        String[] x = a.replaceFirst("^[Vv]", "").split("\\."), y = b.replaceFirst("^[Vv]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int number(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static byte[] build(Ver v) {
        int last = v.bins.size() - 1;
        ByteBuffer f = ByteBuffer.allocate(BIN_AT[last] + HEADER + v.bins.get(last).getAsJsonObject().get("size").getAsInt());
        String[] ver = v.version.replaceFirst("^[Vv]", "").split("\\.");
        Random content = new Random(v.fileName.hashCode());
        for (int i = 0; i <= last; i++) {
            JsonObject b = v.bins.get(i).getAsJsonObject();
            int at = BIN_AT[i], size = b.get("size").getAsInt(), page = b.get("pageSize").getAsInt();
            if (i < last && at + HEADER + size > BIN_AT[i + 1]) throw new IllegalStateException("bin " + i + " of " + v.fileName + " too large");
            long address = Long.decode(b.get("address").getAsString());
            byte[] data = new byte[size];
            content.nextBytes(data);
            long sum = 0;
            for (byte x : data) sum += x & 0xFF;
            f.put(at, (byte) b.get("type").getAsInt());
            f.putInt(at + 3, size);
            f.putInt(at + 7, (int) sum);
            f.putShort(at + 11, (short) page);
            f.putShort(at + 13, (short) ((size + page - 1) / page));
            for (int k = 0; k < 3; k++) f.put(at + 15 + k, (byte) (k < ver.length ? number(ver[k]) : 0));
            f.putInt(at + 18, (int) address);
            f.putInt(at + 22, (int) ~address);
            int check = 0;
            for (int k = 0; k < 28; k++) check += f.get(at + k) & 0xFF;
            f.put(at + 28, (byte) check);
            f.put(at + HEADER, data);
        }
        return f.array();
    }
}
