package com.weldalia.authentication.startup

import com.weldalia.authentication.Network
import com.weldalia.authentication.await
import com.weldalia.authentication.common.AuthEnvironment
import com.weldalia.authentication.common.FileName
import com.weldalia.authentication.di.RepositoryModule
import com.weldalia.authentication.di.UseCaseModule
import com.weldalia.authentication.internal.core.di.CoreModule
import com.weldalia.authentication.internal.dataencryption.utils.crypt.Cryptography
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.startApp
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartUpTest {

    private fun tokenUrl() = RepositoryModule.configsModelRepository.getConfigs().apiGetTokenUrl

    private fun startAndWait() {
        startApp(waitForConfigs = false)
        await { tokenUrl().isNotEmpty() }
    }

    @Test
    fun configComesFromTheServerAndFollowsTheEnvironment() {
        startApp()
        assertEquals("https://api.example/production/token", tokenUrl())
        AuthManager.environment = AuthEnvironment.ALPHA
        assertEquals("https://api.example/alpha/token", tokenUrl())
    }

    @Test
    fun configFallsBackToTheStoredFileThenTheBundledAsset() {
        startApp()
        val served = Cryptography.decryptLibs(UseCaseModule.readDefaultFileUseCase.execute(FileName.Configs))
        // the stored copy differs from the server's, so each source can be told apart
        UseCaseModule.writeEncryptedDataUseCase.execute(FileName.Configs, served.replace("/token\"", "/token-stored\""))

        startAndWait()
        assertEquals("the server wins over the stored file", "https://api.example/production/token", tokenUrl())

        UseCaseModule.writeEncryptedDataUseCase.execute(FileName.Configs, served.replace("/token\"", "/token-stored\""))
        Network.down { startAndWait() }
        assertEquals("https://api.example/production/token-stored", tokenUrl())
        AuthManager.environment = AuthEnvironment.STAGING
        assertEquals("https://api.example/staging/token-stored", tokenUrl())

        File(CoreModule.contextDataProvider.localStorageAbsolutePath, FileName.Configs).delete()
        Network.down { startAndWait() }
        assertEquals("from the bundled asset", "https://api.example/production/token", tokenUrl())
    }
}
