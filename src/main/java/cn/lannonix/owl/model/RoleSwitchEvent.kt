package cn.lannonix.owl.model

// 角色变更事件
class RoleSwitchEvent() {}
