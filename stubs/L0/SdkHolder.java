// Stand-in for the consent SDK (UMP): holds its consent client.
package L0;

public class SdkHolder {
    private final SdkClient client;

    SdkHolder(SdkClient client) {
        this.client = client;
    }

    public SdkClient get() {
        return client;
    }
}
