/* Stub server routes for cells: cells, participants, join requests, studies, meeting records, visitors (see StubServer.kt). */
package stubserver

fun StubServer.celulaRoutes() {
}
