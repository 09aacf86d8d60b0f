/*
 * Installs a license file through the TrueLicense LicenseManager and later checks the installed
 * license. install builds license parameters from a LicenseVerifyParam. It then clears any license
 * stored for those parameters and installs the file. Only when that succeeds does it publish the
 * manager to a static volatile field shared by every instance. verify reads that field and gives
 * false until an install has succeeded, so install must run first.
 */
package com.callevex.iframe.web.base.config;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.DefaultCipherParam;
import de.schlichtherle.license.DefaultLicenseParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseManager;
import de.schlichtherle.license.LicenseParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.prefs.Preferences;

import lombok.extern.slf4j.Slf4j;

/**
 * 证书校验：安装证书并校验已安装的证书
 */
@Slf4j
public class LicenseVerify {

    /**
     * 安装证书后的证书管理器，每次请求都会新建LicenseVerify，故保存在静态变量中
     */
    private static volatile LicenseManager licenseManager;

    /**
     * 安装证书，失败时返回null
     */
    public synchronized LicenseContent install(LicenseVerifyParam param) {
        // Any failure, such as a missing file, a bad signature or an expired license, is logged
        // and turned into null. The manager published by an earlier successful install stays in
        // place.
        try {
            LicenseManager manager = new LicenseManager(initLicenseParam(param));
            manager.uninstall();
            LicenseContent content = manager.install(new File(param.getLicensePath()));
            // The manager is published only after install returns without throwing, so verify
            // never works with a manager whose install failed.
            licenseManager = manager;
            log.info("证书安装成功，有效期：{} - {}", content.getNotBefore(), content.getNotAfter());
            return content;
        } catch (Exception e) {
            log.error("证书安装失败：{}", e.getMessage());
            return null;
        }
    }

    /**
     * 校验已安装的证书
     */
    public boolean verify() {
        // The volatile field is read once into a local, so the null check and the verify call use
        // the same manager even if another thread installs at the same time.
        LicenseManager manager = licenseManager;
        if (manager == null) {
            return false;
        }
        try {
            manager.verify();
            return true;
        } catch (Exception e) {
            log.error("证书校验失败：{}", e.getMessage());
            return false;
        }
    }

    /**
     * Combines the subject, a preferences node for this package, the public keystore and the store
     * password (used as the cipher key) into TrueLicense license parameters.
     */
    private LicenseParam initLicenseParam(LicenseVerifyParam param) {
        Preferences preferences = Preferences.userNodeForPackage(LicenseVerify.class);
        CipherParam cipherParam = new DefaultCipherParam(param.getStorePass());
        KeyStoreParam publicStoreParam = new KeyStoreParam() {
            @Override
            public InputStream getStream() throws java.io.IOException {
                // A new stream is opened from the configured path each time the license manager
                // asks for the keystore.
                return new FileInputStream(param.getPublicKeysStorePath());
            }

            @Override
            public String getAlias() {
                return param.getPublicAlias();
            }

            @Override
            public String getStorePwd() {
                return param.getStorePass();
            }

            @Override
            public String getKeyPwd() {
                // The public keystore is used without a key password.
                return null;
            }
        };
        return new DefaultLicenseParam(param.getSubject(), preferences, publicStoreParam, cipherParam);
    }
}
