// Stand-in for the styled alert-dialog library, which is not available to this build.
// It keeps the calls the app makes and shows them in the platform AlertDialog.
package lib.dialog.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class Dialogs {

    public enum DialogStyle {
        ALERT
    }

    public enum ButtonType {
        POSITIVE
    }

    public enum ButtonPosition {
        END
    }

    public static class AlertDialogBuilder {

        // The platform dialog's button slots, filled in the order the buttons are added.
        private static final int[] SLOTS = {
                DialogInterface.BUTTON_POSITIVE,
                DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL
        };

        private final AlertDialog.Builder builder;
        private final List<int[]> buttonColors = new ArrayList<>();

        public AlertDialogBuilder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /**
         * The platform dialog has a single look, so the style changes nothing.
         */
        public AlertDialogBuilder setDialogStyle(DialogStyle style) {
            return this;
        }

        public AlertDialogBuilder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public AlertDialogBuilder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public AlertDialogBuilder setItems(String[] items, DialogInterface.OnClickListener listener) {
            builder.setItems(items, listener);
            return this;
        }

        /**
         * Each button takes the next free slot (positive, then negative, then neutral), so the
         * buttons all show at the end of the dialog. A colour of -1 keeps the default.
         */
        public AlertDialogBuilder addButton(String text, int textColor, int backgroundColor,
                                            ButtonType type, ButtonPosition position,
                                            DialogInterface.OnClickListener listener) {
            int slot = SLOTS[buttonColors.size()];
            switch (slot) {
                case DialogInterface.BUTTON_POSITIVE:
                    builder.setPositiveButton(text, listener);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    builder.setNegativeButton(text, listener);
                    break;
                default:
                    builder.setNeutralButton(text, listener);
                    break;
            }
            buttonColors.add(new int[]{slot, textColor, backgroundColor});
            return this;
        }

        public AlertDialog show() {
            AlertDialog dialog = builder.show();
            for (int[] colors : buttonColors) {
                Button button = dialog.getButton(colors[0]);
                if (colors[1] != -1) {
                    button.setTextColor(colors[1]);
                }
                if (colors[2] != -1) {
                    button.setBackgroundColor(colors[2]);
                }
            }
            return dialog;
        }
    }
}
