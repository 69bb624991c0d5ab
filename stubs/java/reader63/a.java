// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package reader63;

/** An author; a is the name. */
public final class a {
    public final String a;

    public a(String name) {
        this.a = name;
    }
}
