// Stand-in for the Ali auth SDK's StorageService (com.ali.auth.third.core.service): the sign-in storage service.
package com.ali.auth.third.core.service;

public interface StorageService {
}
