// Stand-in for the consent SDK's (UMP) consent information: ads may be requested once consent is obtained.
package L0;

public class SdkClient {
    public final Object lock = new Object();
    public boolean updateRequested;
    public boolean consentObtained;
    public final SdkManager manager;

    SdkClient(SdkManager manager) {
        this.manager = manager;
    }

    public boolean isReady() {
        synchronized (lock) {
            return consentObtained;
        }
    }
}
