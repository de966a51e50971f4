// Stand-in for the Play services task: a finished task with its result or its exception.
package v3;

public class g_2<T> {
    private final T result;
    private final Exception exception;

    public g_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Adds a completion listener, called at once since the task is finished. */
    public g_2<T> c(c_2<T> listener) {
        // Inline here; Play services posts it.
        listener.onComplete(this);
        return this;
    }

    public boolean n() {
        return exception == null;
    }

    public Exception i() {
        return exception;
    }

    public T j() {
        return result;
    }
}
