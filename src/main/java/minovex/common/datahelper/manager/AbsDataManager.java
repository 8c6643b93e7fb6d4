/*
 * Abstract base that pairs one service address, passed up to the connection class, with a query
 * map and a listener contract for success, failure and cancel results.
 */
package minovex.common.datahelper.manager;

import java.util.HashMap;
import java.util.Map;

import minovex.common.datahelper.connection.AmazonConnection;

/**
 * Base of the server data managers: a connection to one service address plus the query
 * parameters the subclass fills before readData.
 */
public abstract class AbsDataManager extends AmazonConnection {

    /**
     * Starts empty and is mutable; subclasses put their parameters here.
     */
    protected Map<String, String> mParams = new HashMap<>();

    public AbsDataManager(String connectionUrl) {
        super(connectionUrl);
    }

    /**
     * Results of a server call, delivered on the main thread.
     */
    public interface OnDataListener {

        void onDataSuccess(String jsonString);

        void onDataFailed(String msg);

        void onDataCancel(String msg);
    }
}
