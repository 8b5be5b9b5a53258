package tabs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import app.browser.favicon.AuthClickListener;
import app.browser.favicon.BeforeUnloadClickListener;
import app.browser.favicon.CheckedItemClickListener;
import app.browser.favicon.ChoiceItemClickListener;
import app.browser.favicon.ColorPickListener;
import app.browser.favicon.ContextMenuClickListener;
import app.browser.favicon.DateTimeClickListener;
import app.browser.favicon.FileHelper;
import app.browser.favicon.MediaSourceAdapter;
import app.browser.favicon.PermissionClickListener;
import app.browser.favicon.PromptClickListener;
import app.browser.favicon.PromptDismissListener;
import app.browser.favicon.RepostConfirmClickListener;
import app.util.UrlUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.mozilla.geckoview.AllowOrDeny;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;

/**
 * The page prompt delegate set on every session: each prompt becomes a dialog on the activity,
 * answered by the listeners in app.browser.favicon. Without an activity every prompt is dismissed.
 */
public final class PromptHandler implements GeckoSession.PromptDelegate {

    /**
     * Set when a media permission dialog was answered with its OK button; the shared dismiss
     * listener rejects the request otherwise.
     */
    public static boolean promptHandled = false;

    /**
     * May be null. Each prompt checks it before building a dialog, and then answers without one.
     */
    public final MainActivity activity;

    public PromptHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * A vertical layout set as the dialog's view, with the title on the dialog and the message, if
     * any, as its first row; callers add their own rows below.
     */
    public static LinearLayout createLayout(AlertDialog.Builder builder, String title, String message) {
        Context context = builder.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: at a density of 2.0 this is 32 px. The bottom is left at 0.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        // The title goes on the dialog, not into the layout; an empty or null title leaves none.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        if (message != null && !message.isEmpty()) {
            TextView text = new TextView(context);
            text.setText(message);
            layout.addView(text);
        }
        // Set before callers add their rows; those rows still show, because this is the same
        // layout object.
        builder.setView(layout);
        return layout;
    }

    /**
     * Adds a spinner listing the sources, labelled by position with labels when given.
     */
    public static Spinner addMediaSpinner(Context context, LinearLayout container, GeckoSession.PermissionDelegate.MediaSource[] sources, String[] labels) {
        // MediaSourceAdapter takes a ContextThemeWrapper, so any other context is wrapped.
        ContextThemeWrapper themed = context instanceof ContextThemeWrapper ? (ContextThemeWrapper) context : new ContextThemeWrapper(context, 0);
        MediaSourceAdapter adapter = new MediaSourceAdapter(themed, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.addAll(sources);
        Spinner spinner = new Spinner(context);
        spinner.setAdapter(adapter);
        container.addView(spinner);
        return spinner;
    }

    /**
     * Asks the user; the result is ContentPermission's 1 (allow) or 2 (deny), and the callback, if
     * any, is granted or rejected with it.
     */
    public final GeckoResult<Integer> onPermissionPrompt(String message, GeckoSession.PermissionDelegate.Callback callback) {
        GeckoResult<Integer> result = new GeckoResult<>();
        // With no activity, the callback is rejected and the result completes as 2 (deny), so the
        // caller still gets an answer.
        if (this.activity == null) {
            if (callback != null) {
                callback.reject();
            }
            result.complete(2);
            return result;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(message);
        builder.setNegativeButton(android.R.string.cancel, new PermissionClickListener(callback, result, 0));
        builder.setPositiveButton(android.R.string.ok, new PermissionClickListener(callback, result, 1));
        // Only a button answers the prompt.
        builder.setCancelable(false);
        // The result is handed to both button listeners; nothing in this method completes it once
        // the dialog is shown.
        builder.create().show();
        return result;
    }

    /**
     * The same dialog when only the callback is wanted.
     */
    public final void showPrompt(String message, GeckoSession.PermissionDelegate.Callback callback) {
        // The GeckoResult is dropped, so the callback alone carries the answer.
        onPermissionPrompt(message, callback);
    }

    public final AlertDialog.Builder newBuilder(GeckoSession.PromptDelegate.BasePrompt prompt) {
        // Requires a non-null activity; every caller has checked it first.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        if (prompt.title != null && !prompt.title.isEmpty()) {
            builder.setTitle(prompt.title);
        }
        return builder;
    }

    /**
     * Shows the dialog; closing it without a button answer dismisses the prompt.
     */
    public final <T> AlertDialog show(AlertDialog.Builder builder, GeckoSession.PromptDelegate.BasePrompt prompt, GeckoResult<T> result) {
        AlertDialog dialog = builder.create();
        // Every dialog shown through here gets this listener, so a prompt closed by back or an
        // outside tap still gets an answer.
        dialog.setOnDismissListener(new PromptDismissListener(prompt, result));
        dialog.show();
        return dialog;
    }

    @Override
    public GeckoResult<GeckoSession.PromptDelegate.PromptResponse> onAlertPrompt(GeckoSession session, GeckoSession.PromptDelegate.AlertPrompt prompt) {
        if (this.activity == null) {
            return GeckoResult.fromValue(prompt.dismiss());
        }
        GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result = new GeckoResult<>();
        AlertDialog.Builder builder = newBuilder(prompt);
        builder.setMessage(prompt.message);
        // No click listener: the tap only closes the dialog, and the dismiss listener set in
        // show() answers the prompt.
        builder.setPositiveButton(android.R.string.ok, null);
        show(builder, prompt, result);
        return result;
    }

    @Override
    public GeckoResult<GeckoSession.PromptDelegate.PromptResponse> onButtonPrompt(GeckoSession session, GeckoSession.PromptDelegate.ButtonPrompt prompt) {
        if (this.activity == null) {
            return GeckoResult.fromValue(prompt.dismiss());
        }
        GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result = new GeckoResult<>();
        AlertDialog.Builder builder = newBuilder(prompt);
        builder.setMessage(prompt.message);
        // One listener object serves both buttons.
        BeforeUnloadClickListener listener = new BeforeUnloadClickListener(result, prompt, 2);
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.setNegativeButton(android.R.string.cancel, listener);
        show(builder, prompt, result);
        return result;
    }

    @Override
    public GeckoResult<GeckoSession.PromptDelegate.PromptResponse> onTextPrompt(GeckoSession session, GeckoSession.PromptDelegate.TextPrompt prompt) {
        if (this.activity == null) {
            return GeckoResult.fromValue(prompt.dismiss());
        }
        GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result = new GeckoResult<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        LinearLayout layout = createLayout(builder, prompt.title, prompt.message);
        EditText editText = new EditText(builder.getContext());
        editText.setText(prompt.defaultValue);
        layout.addView(editText);
        // Cancel has no listener, so it takes the same path as closing the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new PromptClickListener(result, prompt, editText, 0));
        show(builder, prompt, result);
        return result;
    }

    @Override
    public GeckoResult<GeckoSession.PromptDelegate.PromptResponse> onAuthPrompt(GeckoSession session, GeckoSession.PromptDelegate.AuthPrompt prompt) {
        if (this.activity == null) {
            return GeckoResult.fromValue(prompt.dismiss());
        }
        GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result = new GeckoResult<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        LinearLayout layout = createLayout(builder, prompt.title, prompt.message);
        int flags = prompt.authOptions.flags;
        // Created even when left out of the layout, so AuthClickListener always receives a field.
        EditText username = new EditText(builder.getContext());
        // Flag 8 asks for the password only.
        if ((flags & 8) == 0) {
            username.setText(prompt.authOptions.username);
            layout.addView(username);
        }
        EditText password = new EditText(builder.getContext());
        // The password variation masks what is typed.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setText(prompt.authOptions.password);
        layout.addView(password);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new AuthClickListener(username, flags, result, prompt, password));
        show(builder, prompt, result);
        return result;
    }

    @Override
    public GeckoResult<GeckoSession.PromptDelegate.PromptResponse> onChoicePrompt(GeckoSession session, GeckoSession.PromptDelegate.ChoicePrompt prompt) {
        if (this.activity == null) {
            return GeckoResult.fromValue(prompt.dismiss());
        }
        GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result = new GeckoResult<>();
        showChoiceDialog(session, prompt.title, prompt.message, prompt.type, prompt.choices, prompt, result);
        return result;
    }

    /**
     * Type 1 is a menu (rows with sub-items open a nested dialog), 2 a single and 3 a multiple
     * choice confirmed with OK; the others answer on the tapped row.
     */
    public final void showChoiceDialog(GeckoSession session, String title, String message, int type, GeckoSession.PromptDelegate.ChoicePrompt.Choice[] choices, GeckoSession.PromptDelegate.ChoicePrompt prompt, GeckoResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        LinearLayout layout = createLayout(builder, title, message);
        ListView list = new ListView(builder.getContext());
        // The adapter picks check-box rows only for type 3.
        ChoiceAdapter adapter = new ChoiceAdapter(builder.getContext(), type);
        for (GeckoSession.PromptDelegate.ChoicePrompt.Choice choice : choices) {
            // Each row starts with the page's own selected state.
            adapter.add(new ChoiceItem(choice, choice.label, choice.selected));
        }
        list.setAdapter(adapter);
        layout.addView(list);
        // A multiple choice is answered only by OK; a tap on a row just toggles it, and the method
        // returns before the tap-to-answer listener below.
        if (type == 3) {
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // Checks are set only after the mode is multiple; setItemChecked does nothing in the
            // default mode.
            for (int i = 0; i < adapter.getCount(); i++) {
                list.setItemChecked(i, adapter.getItem(i).selected);
            }
            list.setOnItemClickListener(new CheckedItemClickListener(adapter));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok, new PromptClickListener(adapter, result, prompt));
            show(builder, prompt, result);
            return;
        }
        // The dialog must exist before this listener, which receives it.
        AlertDialog dialog = show(builder, prompt, result);
        list.setOnItemClickListener(new ChoiceItemClickListener(this, adapter, type, dialog, session, prompt, result));
    }

    @Override
    public GeckoResult<GeckoSession.PromptDelegate.PromptResponse> onColorPrompt(GeckoSession session, GeckoSession.PromptDelegate.ColorPrompt prompt) {
        if (this.activity == null) {
            return GeckoResult.fromValue(prompt.dismiss());
        }
        GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result = new GeckoResult<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        LinearLayout layout = createLayout(builder, prompt.title, null);
        ColorAdapter colors = new ColorAdapter(builder.getContext());
        // Twelve swatches fill three rows of the four-column grid.
        int[] palette = {Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE, Color.RED,
                Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, 0xFFFF8800};
        // The page's current value comes first, so it can be kept with one tap.
        if (prompt.defaultValue != null) {
            try {
                // Color.parseColor throws IllegalArgumentException on a value it cannot read; that
                // value is skipped and only the palette shows. A default that is also in the
                // palette appears twice.
                colors.add(Color.parseColor(prompt.defaultValue));
            } catch (IllegalArgumentException ignored) {
            }
        }
        for (int color : palette) {
            colors.add(color);
        }
        GridView grid = new GridView(builder.getContext());
        grid.setNumColumns(4);
        grid.setAdapter(colors);
        layout.addView(grid);
        builder.setNegativeButton(android.R.string.cancel, null);
        // Shown before the listener is set, because ColorPickListener receives the dialog.
        AlertDialog dialog = show(builder, prompt, result);
        grid.setOnItemClickListener(new ColorPickListener(result, prompt, colors, dialog));
        return result;
    }

    @Override
    public GeckoResult<GeckoSession.PromptDelegate.PromptResponse> onDateTimePrompt(GeckoSession session, GeckoSession.PromptDelegate.DateTimePrompt prompt) {
        if (this.activity == null) {
            return GeckoResult.fromValue(prompt.dismiss());
        }
        GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result = new GeckoResult<>();
        // Types: 1 date, 2 month, 3 week, 4 time, 5 local date and time (the HTML input formats).
        int type = prompt.type;
        String pattern;
        switch (type) {
            case 2:
                pattern = "yyyy-MM";
                break;
            case 3:
                pattern = "yyyy-'W'ww";
                break;
            case 4:
                pattern = "HH:mm";
                break;
            case 5:
                pattern = "yyyy-MM-dd'T'HH:mm";
                break;
            default:
                pattern = "yyyy-MM-dd";
                break;
        }
        // Locale.ROOT keeps ASCII digits and fixed field text whatever the user's locale, as the
        // HTML value formats need.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        // Starts at the current date and time; a missing or unparsable default leaves it there.
        Calendar calendar = Calendar.getInstance(Locale.ROOT);
        if (prompt.defaultValue != null && !prompt.defaultValue.isEmpty()) {
            try {
                // Any parse failure is ignored and the calendar keeps the current time.
                calendar.setTime(format.parse(prompt.defaultValue));
            } catch (Exception ignored) {
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        LinearLayout layout = createLayout(builder, prompt.title, null);
        DatePicker datePicker = null;
        // Every type but 4 (time only) gets a full date picker, including month and week.
        if (type != 4) {
            datePicker = new DatePicker(builder.getContext());
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            layout.addView(datePicker);
        }
        TimePicker timePicker = null;
        // A time picker only for time (4) and local date and time (5).
        if (type == 4 || type == 5) {
            timePicker = new TimePicker(builder.getContext());
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
            layout.addView(timePicker);
        }
        // Either picker may be null here; the listener receives null for the one not shown.
        DateTimeClickListener listener = new DateTimeClickListener(result, prompt, datePicker, calendar, timePicker, format);
        builder.setNegativeButton(android.R.string.cancel, null);
        // The neutral button clears the value.
        builder.setNeutralButton(android.R.string.no, listener);
        builder.setPositiveButton(android.R.string.ok, listener);
        show(builder, prompt, result);
        return result;
    }

    /**
     * Opens the system picker; the picked files are copied by FileHelper.FileChooserTask, which
     * answers the prompt. Type 2 allows several files.
     */
    @Override
    public GeckoResult<GeckoSession.PromptDelegate.PromptResponse> onFilePrompt(GeckoSession session, final GeckoSession.PromptDelegate.FilePrompt prompt) {
        final MainActivity activity = this.activity;
        if (activity == null) {
            return GeckoResult.fromValue(prompt.dismiss());
        }
        final GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result = new GeckoResult<>();
        final boolean multiple = prompt.type == 2;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A type is still set; EXTRA_MIME_TYPES narrows it when the page lists any.
        intent.setType("*/*");
        if (prompt.mimeTypes != null && prompt.mimeTypes.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, prompt.mimeTypes);
        }
        if (multiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // A one-element array lets the callback reach the launcher that register() only returns
        // after the callback is built.
        final ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        // This form of register takes no lifecycle owner, so nothing unregisters it but the call
        // at the top of the callback.
        launcher[0] = activity.getActivityResultRegistry().register("file_prompt", new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult picked) {
                // Unregistered first, on every result, so the "file_prompt" key is free for the
                // next prompt.
                launcher[0].unregister();
                Intent data = picked.getData();
                Uri[] uris = null;
                if (picked.getResultCode() == android.app.Activity.RESULT_OK && data != null) {
                    // Several picks arrive as ClipData. When ClipData is present it wins over
                    // getData, which holds a single pick.
                    if (data.getClipData() != null) {
                        uris = new Uri[data.getClipData().getItemCount()];
                        for (int i = 0; i < uris.length; i++) {
                            uris[i] = data.getClipData().getItemAt(i).getUri();
                        }
                    } else if (data.getData() != null) {
                        uris = new Uri[]{data.getData()};
                    }
                }
                // A cancelled picker, a result with no data, and an empty pick all dismiss the
                // prompt.
                if (uris == null || uris.length == 0) {
                    result.complete(prompt.dismiss());
                    return;
                }
                FileHelper helper = FileHelper.getInstance(activity);
                // The files are handled on FileHelper's handler; FileChooserTask completes the
                // result.
                helper.handler.post(helper.new FileChooserTask(activity, prompt, multiple, uris, result));
            }
        });
        launcher[0].launch(intent);
        return result;
    }

    /**
     * A stored rule for the popup's host answers at once (1 deny, 2 allow); otherwise the user is
     * asked and the answer is stored.
     */
    @Override
    public GeckoResult<GeckoSession.PromptDelegate.PromptResponse> onPopupPrompt(GeckoSession session, GeckoSession.PromptDelegate.PopupPrompt prompt) {
        String host = UrlUtils.getHost2(prompt.targetUri);
        // With no appSettings the rule is 0, and the user is asked.
        int rule = GeckoTabManager.appSettings != null ? GeckoTabManager.appSettings.getZoomLevel(host) : 0;
        // A stored rule is checked before the activity, so it applies even when there is no
        // activity.
        if (rule == 2) {
            return GeckoResult.fromValue(prompt.confirm(AllowOrDeny.ALLOW));
        }
        // Unlike the other prompts, a popup with no activity and no stored rule is denied, not
        // dismissed.
        if (rule == 1 || this.activity == null) {
            return GeckoResult.fromValue(prompt.confirm(AllowOrDeny.DENY));
        }
        GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result = new GeckoResult<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(this.activity.getString(2131820843, host));
        builder.setNegativeButton(android.R.string.cancel, new ContextMenuClickListener(GeckoTabManager.appSettings, host, result, prompt, 0));
        builder.setPositiveButton(android.R.string.ok, new ContextMenuClickListener(GeckoTabManager.appSettings, host, result, prompt, 1));
        show(builder, prompt, result);
        return result;
    }

    @Override
    public GeckoResult<GeckoSession.PromptDelegate.PromptResponse> onBeforeUnloadPrompt(GeckoSession session, GeckoSession.PromptDelegate.BeforeUnloadPrompt prompt) {
        if (this.activity == null) {
            return GeckoResult.fromValue(prompt.dismiss());
        }
        GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result = new GeckoResult<>();
        AlertDialog.Builder builder = newBuilder(prompt);
        builder.setMessage(this.activity.getString(com.pelrelio.browser.R.string.prompt_before_unload));
        builder.setNegativeButton(android.R.string.cancel, new BeforeUnloadClickListener(result, prompt, 1));
        builder.setPositiveButton(android.R.string.ok, new BeforeUnloadClickListener(result, prompt, 0));
        show(builder, prompt, result);
        return result;
    }

    @Override
    public GeckoResult<GeckoSession.PromptDelegate.PromptResponse> onRepostConfirmPrompt(GeckoSession session, GeckoSession.PromptDelegate.RepostConfirmPrompt prompt) {
        if (this.activity == null) {
            return GeckoResult.fromValue(prompt.dismiss());
        }
        GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result = new GeckoResult<>();
        AlertDialog.Builder builder = newBuilder(prompt);
        builder.setMessage(this.activity.getString(com.pelrelio.browser.R.string.prompt_repost));
        builder.setNegativeButton(android.R.string.cancel, new RepostConfirmClickListener(result, prompt, 0));
        builder.setPositiveButton(android.R.string.ok, new RepostConfirmClickListener(result, prompt, 1));
        show(builder, prompt, result);
        return result;
    }

    /**
     * One row of a choice dialog; selected follows the row's check box in a multiple choice.
     */
    public static final class ChoiceItem {
        public final GeckoSession.PromptDelegate.ChoicePrompt.Choice choice;
        public final String label;
        public boolean selected;

        public ChoiceItem(GeckoSession.PromptDelegate.ChoicePrompt.Choice choice, String label, boolean selected) {
            this.choice = choice;
            this.label = label;
            this.selected = selected;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * Rows of a choice dialog: check boxes for a multiple choice (type 3), plain rows otherwise;
     * disabled choices cannot be tapped.
     */
    public static final class ChoiceAdapter extends ArrayAdapter<ChoiceItem> {
        public final int type;

        public ChoiceAdapter(Context context, int type) {
            super(context, type == 3 ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1);
            this.type = type;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False makes the ListView ask isEnabled for each row.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            GeckoSession.PromptDelegate.ChoicePrompt.Choice choice = getItem(position).choice;
            // Disabled choices cannot be tapped; getView greys them to match.
            return !choice.disabled;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ChoiceItem item = getItem(position);
            // Set on every bind, since a recycled view may come from a row with a different state.
            view.setEnabled(isEnabled(position));
            if (view instanceof CheckedTextView) {
                ((CheckedTextView) view).setChecked(item.selected);
            }
            return view;
        }
    }

    /**
     * Colour swatches; each item is an ARGB colour.
     */
    public static final class ColorAdapter extends ArrayAdapter<Integer> {
        public ColorAdapter(Context context) {
            // The row layout is never inflated; getView builds its own swatch view.
            super(context, android.R.layout.simple_list_item_1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : new View(getContext());
            // 48 dp in pixels: at a density of 3.0 each swatch is 144 px tall.
            int size = (int) (48 * getContext().getResources().getDisplayMetrics().density);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            view.setBackgroundColor(getItem(position));
            return view;
        }
    }
}
