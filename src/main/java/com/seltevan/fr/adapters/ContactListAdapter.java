/*
 * Shows each contact as last name then first name, with the localisation as the subtitle. A tap
 * pushes that contact's detail fragment through MainActivity.
 */
package com.seltevan.fr.adapters;

import android.content.Context;
import android.view.View;

import com.seltevan.fr.activities.MainActivity;
import com.seltevan.fr.fragments.ContactDetailFragment;
import com.seltevan.fr.models.Contact;

import java.util.List;

/**
 * Contacts: a tap opens the contact's details
 */
public class ContactListAdapter extends RowAdapter<Contact> {

    public ContactListAdapter(List<Contact> contactList, Context context) {
        super(contactList, context);
    }

    @Override
    protected void bind(RowHolder holder, final Contact contact) {
        // For example, last name "X" and first name "Y" give "X Y"; fields left at their ""
        // default leave a stray space.
        holder.title.setText(contact.getLastName() + " " + contact.getFirstName());
        holder.subtitle.setText(contact.getLocalisation());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactDetailFragment fragment = new ContactDetailFragment();
                fragment.setContact(contact);
                ((MainActivity) context).showFragment(fragment);
            }
        });
    }
}
