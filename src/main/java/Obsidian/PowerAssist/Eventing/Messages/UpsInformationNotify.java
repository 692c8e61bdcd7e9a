/*
 * Carries only the base fields; its arrival alone triggers a device refresh.
 */
package Obsidian.PowerAssist.Eventing.Messages;

public class UpsInformationNotify extends PowerAssistBaseEvent {
}
