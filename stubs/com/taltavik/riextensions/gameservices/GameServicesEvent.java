// Stand-in for the outside game-services library: an event type that is never sent.
package com.taltavik.riextensions.gameservices;

public class GameServicesEvent {
}
