// Stand-in for the Ali auth SDK's RpcService (com.ali.auth.third.core.service): the sign-in remote-call service.
package com.ali.auth.third.core.service;

public interface RpcService {
}
