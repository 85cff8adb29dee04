// Stand-in host service: TransactionTemplate that runs each callback under one re-entrant lock.
package com.atlassian.host;

import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;

public class SimpleTransactionTemplate implements TransactionTemplate {

    private final Object lock = new Object();

    @Override
    public <T> T execute(TransactionCallback<T> callback) {
        synchronized (lock) {
            return callback.doInTransaction();
        }
    }
}
