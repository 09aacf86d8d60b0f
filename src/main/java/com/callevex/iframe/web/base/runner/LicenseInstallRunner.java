/*
 * Installs the license at startup from files under the configured base path, and closes the
 * application context when install returns no license content. It is skipped by the same non-Linux
 * plus dev profile test the request interceptor uses, which calls isLocalDev statically from here.
 */
package com.callevex.iframe.web.base.runner;

import cn.hutool.core.util.ObjectUtil;

import com.callevex.iframe.web.base.config.LicenseProperties;
import com.callevex.iframe.web.base.config.LicenseVerify;
import com.callevex.iframe.web.base.config.LicenseVerifyParam;

import de.schlichtherle.license.LicenseContent;

import java.io.File;

import lombok.AllArgsConstructor;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

@AllArgsConstructor
public class LicenseInstallRunner implements ApplicationRunner {
    private final LicenseProperties licenseProperties;
    private final ApplicationContext applicationContext;
    private final Environment environment;

    @Override
    public void run(ApplicationArguments args) throws Exception {

        try {
            String env = environment.getProperty("spring.profiles.active");
            // Both conditions must hold to skip: Windows with profile dev returns early, while
            // Linux with dev, or Windows with prod, goes on to install.
            if (isLocalDev() && "dev".equals(env)) {
                return;
            }

            LicenseVerifyParam param = new LicenseVerifyParam();
            param.setSubject(licenseProperties.getSubject());//证书主题名
            param.setPublicAlias(licenseProperties.getPublicAlias());//公钥别名
            param.setStorePass(licenseProperties.getStorePass());//公钥密码

            param.setLicensePath(licenseProperties.getBasePath() + File.separator + "license.lic");//证书路径
            param.setPublicKeysStorePath(licenseProperties.getBasePath() + File.separator + "publicCerts.keystore");//公钥存储位置

            //证书路径示例: /data/ecp/license.lic

            LicenseVerify licenseVerify = new LicenseVerify();
            LicenseContent result = licenseVerify.install(param);

            // Hutool's isEmpty is true for null, so a null install result leads to closing the
            // context and stopping the application.
            if (ObjectUtil.isEmpty(result)) {
                // The context is cast to ConfigurableApplicationContext; a failed cast or close is
                // ignored, as is any exception from the outer block, and the application keeps
                // running in those cases.
                try {
                    ((ConfigurableApplicationContext) applicationContext).close();
                } catch (Exception ignored) {

                }
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Reads os.name: "Linux" upper-cases to LINUX and gives false, "Windows 10" or "Mac OS X"
     * gives true, and a missing or blank name gives false.
     */
    public static boolean isLocalDev() {
        String osName = System.getProperty("os.name");
        return StringUtils.hasText(osName) && !"LINUX".equals(osName.toUpperCase());
    }

}
