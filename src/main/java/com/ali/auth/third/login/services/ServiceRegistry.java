/*
 * Shares one executor and one credential, RPC and storage service through public static fields;
 * none is set here, so each stays null until other code assigns it.
 */
package com.ali.auth.third.login.services;

import com.ali.auth.third.core.service.CredentialService;
import com.ali.auth.third.core.service.RpcService;
import com.ali.auth.third.core.service.StorageService;

import java.util.concurrent.ExecutorService;

/**
 * 服务注册中心
 *
 * @FileName: ServiceRegistry.java
 */
public class ServiceRegistry {

    public final static String tag = ServiceRegistry.class.getSimpleName();

    public static ExecutorService executorService;

    public static CredentialService credentialService;

    public static RpcService rpcService;

    public static StorageService storageService;
}
