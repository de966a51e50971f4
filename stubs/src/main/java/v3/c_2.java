// Stand-in for the Play services task's completion listener.
package v3;

public interface c_2<T> {
    void onComplete(g_2<T> task);
}
