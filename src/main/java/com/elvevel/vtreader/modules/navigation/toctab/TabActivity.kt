/*
 * Hosts the tabbed navigation screen for a book. On creation it injects itself, inflates the
 * layout, gets a TocTabViewModel from the injected factory and wires the back button. When the
 * launching intent carries a file path, it builds a pager adapter from that path and the book id
 * and links the adapter to the tab strip. It also acts as the fragment injector for fragments
 * attached to it.
 */
package com.elvevel.vtreader.modules.navigation.toctab

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.tabs.TabLayout
import com.elvevel.folioreader.util.UiUtil
import com.elvevel.vtreader.R
import com.elvevel.vtreader.core.di.TocTabViewModel
import com.elvevel.vtreader.view.NoScrollingViewPager

import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.HasSupportFragmentInjector

import javax.inject.Inject

class TabActivity: AppCompatActivity(), HasSupportFragmentInjector {
    companion object {
        const val GET_LINK_RESULT = 1124
        const val GET_TOC = 1125
        const val GET_BOOKMARK = 1126
        const val GET_HIGHLIGHT = 1127
        const val GET_DRAWING = 1128
    }

    @Inject
    lateinit var dispatchingAndroidFragmentInjector: DispatchingAndroidInjector<Fragment>

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: TocTabViewModel

    override fun supportFragmentInjector(): AndroidInjector<Fragment> = dispatchingAndroidFragmentInjector

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the fields are set before any fragments restored
        // by the superclass ask for injection.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tab_activity)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(TocTabViewModel::class.java)
        setupView()
    }

    private fun setupView() {
        // Back finishes with RESULT_CANCELED, so the caller sees a cancelled result.
        findViewById<ImageView>(R.id.btnBackTab).setOnClickListener { view: View ->
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        UiUtil.setColorToImage(this, R.color.white, findViewById<ImageView>(R.id.btnBackTab).drawable)
        val filepath = intent.getStringExtra("file_path")
        // Without a file_path extra, no adapter is attached and the pager stays empty.
        if(filepath != null) {
            setupTabs()
        }
    }

    private fun setupTabs() {
        // A missing vtbook_id extra becomes 0, and that value is passed unchanged to every tab
        // fragment.
        val vtbookId = intent.getIntExtra("vtbook_id", 0)
        val adapter = TabViewPagerAdapter(supportFragmentManager, vtbookId, intent.getStringExtra("file_path"))
        findViewById<NoScrollingViewPager>(R.id.viewPager).adapter = adapter
        findViewById<TabLayout>(R.id.layoutTabs).setupWithViewPager(findViewById<NoScrollingViewPager>(R.id.viewPager))
    }
}
