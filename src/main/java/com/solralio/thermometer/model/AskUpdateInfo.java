package com.solralio.thermometer.model;

/**
 * 检查更新的请求体，以json提交
 */
public class AskUpdateInfo {
}
