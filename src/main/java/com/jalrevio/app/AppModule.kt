/*
 * Wires the app's dependency graph for Hilt. Every provider is installed in the singleton
 * component and marked @Singleton, so each type gets one instance for the whole process. Seven
 * network interfaces are built from one injected Retrofit instance, so they share its
 * configuration. Repository implementations are bound to their interfaces by taking those network
 * instances, or the injected CardDatabase, as constructor arguments. Hilt therefore resolves the
 * network layer before any repository, and nothing here runs until something asks for the type.
 */
package com.jalrevio.app

import android.app.Application
import android.content.Context

import com.jalrevio.cults.ApiCults
import com.jalrevio.devotional.data.remote.DevocionalAPI
import com.jalrevio.kids.data.remote.API_KIDS
import com.jalrevio.kids.data.repository.KidsCheckinRepositoryImpl
import com.jalrevio.kids.data.repository.KidsCheckoutRepositoryImpl
import com.jalrevio.kids.data.repository.ManageFamilyRepositoryImpl
import com.jalrevio.kids.data.repository.RegisterFamilyRepositoryImpl
import com.jalrevio.kids.data.repository.RegisterKidRepositoryImpl
import com.jalrevio.kids.ui.feature.checkin.domain.repository.KidsCheckinRepository
import com.jalrevio.kids.ui.feature.checkout.domain.repository.KidsCheckoutRepository
import com.jalrevio.kids.ui.feature.manage.domain.repository.ManageFamilyRepository
import com.jalrevio.kids.ui.feature.register_family.domain.repository.RegisterFamilyRepository
import com.jalrevio.kids.ui.feature.register_kid.domain.repository.RegisterKidRepository
import com.jalrevio.ministries.data.remote.Api
import com.jalrevio.ministries.data.repository.MinistriesRepositoryImpl
import com.jalrevio.ministries.data.repository.SocialProjectRepositoryImpl
import com.jalrevio.ministries.domain.repository.MinistriesRepository
import com.jalrevio.ministries.domain.repository.SocialProjectRepository
import com.jalrevio.old.api.API
import com.jalrevio.old.api.ApiCarteirinha
import com.jalrevio.old.pagamento.CardDatabase
import com.jalrevio.old.utils.Prefs
import com.jalrevio.old.utils.extensions.BuildConfigInfo
import com.jalrevio.settings.data.remote.Service
import com.jalrevio.settings.data.repository.SettingsRepository
import com.jalrevio.settings.data.repository.SettingsRepositoryImpl
import com.jalrevio.settings.data.repository.UserCleanCacheRepository
import com.jalrevio.settings.data.repository.UserCleanCacheRepositoryImpl

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import retrofit2.Retrofit

/**
 * Installing the module in SingletonComponent makes every binding here visible to all Hilt
 * components below it.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Returns the Prefs object itself, the same one that IgrejaApplication.onCreate sets up with
     * Prefs.init.
     */
    @Singleton
    @Provides
    fun providePreferences(): Prefs = Prefs

    @Singleton
    @Provides
    fun providesIgrejaApi(retrofit: Retrofit): API = retrofit.create(API::class.java)

    @Singleton
    @Provides
    fun provideKidsApi(retrofit: Retrofit): API_KIDS =
        retrofit.create(API_KIDS::class.java)

    @Singleton
    @Provides
    fun provideMinistriesApi(retrofit: Retrofit): Api =
        retrofit.create(Api::class.java)

    @Singleton
    @Provides
    fun provideCarteirinhaApi(retrofit: Retrofit): ApiCarteirinha =
        retrofit.create(ApiCarteirinha::class.java)

    @Singleton
    @Provides
    fun provideDevocionalApi(retrofit: Retrofit): DevocionalAPI =
        retrofit.create(DevocionalAPI::class.java)

    @Singleton
    @Provides
    fun provideCultosApi(retrofit: Retrofit): ApiCults =
        retrofit.create(ApiCults::class.java)

    @Singleton
    @Provides
    fun provideSettingsApi(retrofit: Retrofit): Service =
        retrofit.create(Service::class.java)

    /**
     * Binding Context to the Application means a class that injects Context gets the
     * application-wide one, not an activity's.
     */
    @Singleton
    @Provides
    fun provideContext(app: Application): Context = app

    @Singleton
    @Provides
    fun provideBuildInfo(): BuildConfigInfo {
        // The version and package strings are literals rather than values read at runtime, so they
        // change only when this call is edited.
        return BuildConfigInfo(
            "4.4.4",
            "br.com.ixnorio.guara"
        )
    }

    /* Repositories */

    @Singleton
    @Provides
    fun provideRepositoryRegisterFamily(
        api: API_KIDS
    ): RegisterFamilyRepository = RegisterFamilyRepositoryImpl(api)

    /**
     * Like the family registration provider above, this provider and the next three kids
     * repositories share the one API_KIDS instance.
     */
    @Singleton
    @Provides
    fun provideRepositoryRegisterKid(
        api: API_KIDS
    ): RegisterKidRepository = RegisterKidRepositoryImpl(api)

    @Singleton
    @Provides
    fun provideRepositoryManageFamily(api: API_KIDS): ManageFamilyRepository =
        ManageFamilyRepositoryImpl(api)

    @Singleton
    @Provides
    fun provideRepositoryKidsCheckin(api: API_KIDS): KidsCheckinRepository =
        KidsCheckinRepositoryImpl(api)

    @Singleton
    @Provides
    fun provideRepositoryKidsCheckout(api: API_KIDS): KidsCheckoutRepository =
        KidsCheckoutRepositoryImpl(api)

    /**
     * The ministries and social-project repositories both wrap the single Api instance, so a
     * change to that interface affects both.
     */
    @Singleton
    @Provides
    fun provideRepositoryMinistries(api: Api): MinistriesRepository =
        MinistriesRepositoryImpl(api)

    @Singleton
    @Provides
    fun provideRepositorySettings(service: Service): SettingsRepository =
        SettingsRepositoryImpl(service)

    /**
     * Unlike the other repositories, this one is built over the injected CardDatabase instead of a
     * network interface.
     */
    @Singleton
    @Provides
    fun provideRepositoryCleanCache(
        cardDatabase: CardDatabase
    ): UserCleanCacheRepository =
        UserCleanCacheRepositoryImpl(cardDatabase)

    @Singleton
    @Provides
    fun provideRepositorySocialProject(api: Api): SocialProjectRepository =
        SocialProjectRepositoryImpl(api)
}
