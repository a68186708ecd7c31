/*
 * Lets a user edit three social-network contacts, each in a field prefilled with that network's
 * prefix string from resources. On apply, non-VIP users get a dialog instead of a save. For VIP
 * users, each field is reduced by sanitizeContact and sent as one of three type-218 requests in a
 * single batch, with SaveSettingsRequestListener handling the reply. ButterKnife sets the EditText
 * fields in onCreateView and clears them in onDestroyView.
 */
package ru.quavinia.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.object.ProfileContact;
import ru.quavinia.android.object.ProfileContacts;
import ru.quavinia.android.operations.user.SaveSettingsRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.ui.vip.BuyVipActivityWithHistory;
import ru.quavinia.android.utils.AppPreferences;
import ru.open24.android.R;

public class ProfileContactsEditFragment extends BaseFragment {
    public ProfileContactsEditFragment() {
    }

    /**
     * Both come from the arguments in onCreateView; contacts supplies the values shown at start.
     */
    private String login;
    private ProfileContacts contacts;

    /**
     * Package-private so the generated injector can assign them; they are null before onCreateView
     * and after onDestroyView.
     */
    EditText fbEdit;
    EditText okEdit;
    EditText vkEdit;

    // type: 555 = VK, 556 = Facebook, 557 = Odnoklassniki
    private String sanitizeContact(String v, int type) {
        String vkPrefix = getResources().getString(R.string.vk_prefix);
        String fbPrefix = getResources().getString(R.string.fb_prefix);
        String okPrefix = getResources().getString(R.string.ok_prefix);

        if (v.length() <= vkPrefix.length() && type == 555) return "";
        if (v.length() <= fbPrefix.length() && type == 556) return "";
        if (v.length() <= okPrefix.length() && type == 557) return "";
        if (v.startsWith(vkPrefix)) return v;
        if (v.startsWith(fbPrefix)) return v;
        if (v.startsWith(okPrefix)) return v;
        return "";
    }

    public static ProfileContactsEditFragment newInstance(String login, ProfileContacts contacts) {
        Bundle args = new Bundle();
        args.putString("login", login);
        args.putParcelable("contacts", contacts);
        ProfileContactsEditFragment fragment = new ProfileContactsEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Others get a dialog instead: buying opens the VIP purchase screen without saving, and cancel
     * closes the host activity, discarding the edits.
     */
    private void checkVipAndSave() {
        if (AppPreferences.getInstance().isVip()) {
            saveContacts();
        } else {
            AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
            dlg.setMessage(R.string.vip_status_buy_notification);
            dlg.setPositiveButton(R.string.buy_vip_status, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    BuyVipActivityWithHistory.start(getActivity(), AppPreferences.getInstance().getLogin());
                }
            });
            dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(getActivity() != null) getActivity().finish();
                }
            });
            dlg.show();
        }
    }

    /**
     * Runs before fillContacts, so a network with no stored contact keeps just its prefix, with
     * the cursor placed after it for typing.
     */
    private void fillPrefixes() {
        fbEdit.setText(getResources().getString(R.string.fb_prefix));
        fbEdit.setSelection(getResources().getString(R.string.fb_prefix).length());
        okEdit.setText(getResources().getString(R.string.ok_prefix));
        okEdit.setSelection(getResources().getString(R.string.ok_prefix).length());
        vkEdit.setText(getResources().getString(R.string.vk_prefix));
        vkEdit.setSelection(getResources().getString(R.string.vk_prefix).length());
    }

    /**
     * The first, second and third slots are shown as VK, Odnoklassniki and Facebook; a null slot
     * leaves the prefix from fillPrefixes in place.
     */
    private void fillContacts() {
        ProfileContact vkContact = contacts.getFirst();
        if (vkContact != null) {
            vkEdit.setText(vkContact.getValue());
            vkEdit.setSelection(vkContact.getValue().length());
        }
        ProfileContact okContact = contacts.getSecond();
        if (okContact != null) {
            okEdit.setText(okContact.getValue());
            okEdit.setSelection(okContact.getValue().length());
        }
        ProfileContact fbContact = contacts.getThird();
        if (fbContact != null) {
            SpannableString sss = new SpannableString(fbContact.getValue());
            fbEdit.setText(fbContact.getValue());
            fbEdit.setSelection(fbContact.getValue().length());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.block_profile_contacts_edit, container, false);
        // Injection must come first, because the fill methods write into the injected fields.
        ButterKnife.inject(this, root);
        login = getArguments().getString("login");
        contacts = getArguments().getParcelable("contacts");
        fillPrefixes();
        fillContacts();
        setHasOptionsMenu(true);
        setLargeBottomPadding(false);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != ru.quavinia.android.R.id.apply) {
            return super.onOptionsItemSelected(item);
        }
        checkVipAndSave();
        return true;
    }

    public void saveContacts() {
        // A bare prefix or unrecognized text is sent as an empty contact_value.
        String fbContact = sanitizeContact(fbEdit.getText().toString(), 556);
        String okContact = sanitizeContact(okEdit.getText().toString(), 557);
        String vkContact = sanitizeContact(vkEdit.getText().toString(), 555);
        Request updateFBContactRequest = new Request(218);
        updateFBContactRequest.put("login", login);
        updateFBContactRequest.put("contact_type", "facebook");
        updateFBContactRequest.put("contact_value", fbContact);

        Request updateOKContactRequest = new Request(218);
        updateOKContactRequest.put("login", login);
        updateOKContactRequest.put("contact_type", "odnoklassniki");
        updateOKContactRequest.put("contact_value", okContact);

        Request updateVKContactRequest = new Request(218);
        updateVKContactRequest.put("login", login);
        updateVKContactRequest.put("contact_type", "vk");
        updateVKContactRequest.put("contact_value", vkContact);

        // All three requests go out together, even for fields that sanitized to empty, under a
        // single listener.
        MyLoveRequestManager.getInstance(getActivity()).execute(
                new Request[] { updateFBContactRequest, updateOKContactRequest, updateVKContactRequest},
                new SaveSettingsRequestListener(getActivity(), 3)
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected fields through the injector's reset once the views are gone.
        ButterKnife.reset(this);
    }
}
