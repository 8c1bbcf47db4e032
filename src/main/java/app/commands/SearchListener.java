/*
 * Callback for a send: each item sent, plus exceptions and failures.
 */
package app.commands;

public interface SearchListener {
    void onItemSent(TransferItem item);

    void onException(Exception ex);

    void onFailure(Exception ex);
}
