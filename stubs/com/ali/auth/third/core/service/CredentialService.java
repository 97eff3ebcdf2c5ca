// Stand-in for the Ali auth SDK's CredentialService (com.ali.auth.third.core.service): the sign-in credentials service.
package com.ali.auth.third.core.service;

public interface CredentialService {
}
