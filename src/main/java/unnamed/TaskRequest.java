/*
 * Mutable holder for one backend call; runTask reads the fields that its taskMethod needs, and
 * forceAuth starts as false.
 */
package unnamed;

import de.miralor.applike.androidbackendcommunication.AndroidUser;

import java.io.File;

final class TaskRequest {
    public boolean forceAuth = false;
    public String url;
    public File file;
    public AndroidBackendTask.TaskMethod taskMethod;
    public RequestParams params;
    public AndroidUser.LoginMethod loginMethod;
    public JsonEntity entity;
    public HttpHeaders headers;
}
