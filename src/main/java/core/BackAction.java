/*
 * Action listener that asks the app instance to navigate "back" whenever any event reaches it,
 * ignoring the event itself.
 */
package core;

import app.commands.ActionEvent;
import app.commands.ActionListener;
import ketabche.SookhteDamanam;

public class BackAction implements ActionListener {
    public void onAction(ActionEvent actionEvent) {
        SookhteDamanam.instance.navigate("back");
    }
}
