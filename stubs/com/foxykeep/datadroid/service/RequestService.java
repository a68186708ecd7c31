/* Stand-in for DataDroid's RequestService (com.foxykeep.datadroid), not served by any registry: maps a request type to its Operation and runs it, turning each kind of failure into DataDroid's error bundle (error type 1 connection with status code, 2 data, 3 custom via onCustomRequestException). RequestManager calls run() on a worker thread; the Service itself is only the app's subclassing point. */
package com.foxykeep.datadroid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

public abstract class RequestService extends Service {

    public interface Operation {
        Bundle execute(Context context, Request request) throws ConnectionException, DataException, CustomRequestException;
    }

    public abstract Operation getOperationForType(int requestType);

    protected Bundle onCustomRequestException(Request request, CustomRequestException exception) {
        return null;
    }

    /**
     * Returns the operation's result, or an error bundle whose RECEIVER_EXTRA_ERROR_TYPE tells the
     * failure kind. An unknown type or a crash in the operation counts as a data error.
     */
    public Bundle run(Context context, Request request) {
        Bundle error;
        try {
            Operation operation = getOperationForType(request.getRequestType());
            if (operation == null) throw new DataException("No operation for type " + request.getRequestType());
            Bundle result = operation.execute(context, request);
            return result == null ? new Bundle() : result;
        } catch (ConnectionException e) {
            error = new Bundle();
            error.putInt(RequestManager.RECEIVER_EXTRA_ERROR_TYPE, RequestManager.ERROR_TYPE_CONNEXION);
            error.putInt(RequestManager.RECEIVER_EXTRA_CONNECTION_ERROR_STATUS_CODE, e.getStatusCode());
            return error;
        } catch (CustomRequestException e) {
            error = onCustomRequestException(request, e);
            if (error == null) error = new Bundle();
            error.putInt(RequestManager.RECEIVER_EXTRA_ERROR_TYPE, RequestManager.ERROR_TYPE_CUSTOM);
            return error;
        } catch (DataException | RuntimeException e) {
            e.printStackTrace();
            error = new Bundle();
            error.putInt(RequestManager.RECEIVER_EXTRA_ERROR_TYPE, RequestManager.ERROR_TYPE_DATA);
            return error;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
