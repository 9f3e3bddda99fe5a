package com.zalverel.application

import android.app.Application
import com.zalverel.data.database.AppDatabase
import com.zalverel.data.datasource.PostDataSource
import com.zalverel.data.repository.PostRepository
import com.zalverel.network.ZalverelAPI
import com.zalverel.ui.article.ArticleViewModel
import com.zalverel.ui.articledetails.ArticleDetailsViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * Starts Koin for this application, stopping any earlier instance first (every Robolectric test
 * creates a new Application). The module is built anew each time, since a module keeps its
 * singletons.
 */
fun startDependencyInjection(application: Application) {
    stopKoin()
    startKoin {
        androidContext(application)
        modules(module {
            single { AppDatabase.getInstance(androidContext()).getPostDao() }
            single { ZalverelAPI() }
            single { PostDataSource(get(), get()) }
            single { PostRepository(get()) }
            viewModel { ArticleViewModel(get()) }
            viewModel { ArticleDetailsViewModel(get()) }
        })
    }
}
