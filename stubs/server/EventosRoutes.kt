/* Stub server routes for events: events, ticket types, registrations, tickets, saved cards, gateways, exclusive content, CardConnect (see StubServer.kt). */
package stubserver

fun StubServer.eventosRoutes() {
}
