// Stand-in for the app's backend (used by the tests and the start command): one API call, its
// method name (e.g. "common/chat/messages"), its params from the query and body, its uploaded files
// and the signed-in user.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class ApiCall {

    static class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    final String method;
    final Map<String, String> params;
    final Map<String, Upload> files;
    int userId;

    ApiCall(String method, Map<String, String> params, Map<String, Upload> files) {
        this.method = method;
        this.params = params;
        this.files = files;
    }

    boolean has(String name) {
        return params.containsKey(name);
    }

    String text(String name) {
        return params.get(name);
    }

    String required(String name) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError("Missing " + name);
        }
        return value.trim();
    }

    int integer(String name) {
        String value = required(name);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ApiError("Bad " + name + ": " + value);
        }
    }

    int integer(String name, int fallback) {
        return has(name) ? integer(name) : fallback;
    }

    double number(String name) {
        String value = required(name);
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new ApiError("Bad " + name + ": " + value);
        }
    }

    /** Values of name[0], name[1], ... in index order (gaps are skipped); empty if none was sent. */
    List<String> list(String name) {
        TreeMap<Integer, String> byIndex = new TreeMap<>();
        String prefix = name + "[";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(prefix) && key.endsWith("]")) {
                try {
                    byIndex.put(Integer.parseInt(key.substring(prefix.length(), key.length() - 1)), entry.getValue());
                } catch (NumberFormatException e) {
                    throw new ApiError("Bad " + key);
                }
            }
        }
        return new ArrayList<>(byIndex.values());
    }
}
