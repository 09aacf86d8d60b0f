/*
 * Sets up Spring's STOMP over WebSocket with a single endpoint and an in-memory broker for two
 * destination prefixes.
 */
package com.callevex.iframe.web.config.websocket;

import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

/**
 * STOMP消息代理：通知(/baseNotify)与待办(/workflow)推送到用户
 */
@Configuration
@EnableWebSocketMessageBroker
public class WebSocketConfiguration implements WebSocketMessageBrokerConfigurer {

    @Override
    public void registerStompEndpoints(StompEndpointRegistry registry) {
        // The handshake at /ws accepts any origin pattern.
        registry.addEndpoint("/ws").setAllowedOriginPatterns("*");
    }

    @Override
    public void configureMessageBroker(MessageBrokerRegistry registry) {
        // The simple broker relays only messages whose destination starts with one of these
        // prefixes.
        registry.enableSimpleBroker("/baseNotify", "/workflow");
    }
}
