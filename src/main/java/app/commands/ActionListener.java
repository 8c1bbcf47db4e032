/*
 * Callback that receives an ActionEvent; HtmlParser and MessageBox implement it to react to
 * presses.
 */
package app.commands;

public interface ActionListener {
    void onAction(ActionEvent actionEvent);
}
