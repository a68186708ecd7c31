/*
 * Hosts the account-deletion screen by placing a new DeleteAccountFragment into the content
 * container when created; start opens it from any Context.
 */
package ru.quavinia.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ru.quavinia.android.fragments.DeleteAccountFragment
import ru.quavinia.android.ui.common.BaseActivity
import ru.open24.android.R

class DeleteAccountActivity : BaseActivity() {

    override fun getScreenTitle(): String = getString(R.string.settings_delete)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // replace rather than add, so the container holds just this fragment; it also runs again
        // when the activity is recreated.
        supportFragmentManager.beginTransaction()
                .replace(ru.quavinia.android.R.id.content, DeleteAccountFragment.newInstance())
                .commit()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, DeleteAccountActivity::class.java)
            context.startActivity(intent)
        }
    }
}
