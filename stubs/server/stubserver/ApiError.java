// Stand-in for the app's backend (used by the tests and the start command): a refused call, sent
// back as meta.success=false with this message as meta.error.
package stubserver;

class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    final boolean invalidAccessToken;

    ApiError(String message) {
        this(message, false);
    }

    ApiError(String message, boolean invalidAccessToken) {
        super(message);
        this.invalidAccessToken = invalidAccessToken;
    }
}
