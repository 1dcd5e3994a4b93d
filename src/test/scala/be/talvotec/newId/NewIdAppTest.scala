/*
 * Tests an actor-based ID allocator by capturing console output. One test runs the whole program
 * and parses its printed "userN: id" lines. The other drives the NewId actor directly with ask and
 * checks the warnings printed for unrecognised messages.
 */
package be.talvotec.newId

import java.io.ByteArrayOutputStream

import akka.actor.{ActorSystem, Props}
import akka.pattern.{ask, gracefulStop}
import akka.util.Timeout
import org.junit.Assert._
import org.junit.Test

import scala.concurrent.Await
import scala.concurrent.duration._

class NewIdAppTest {
  /**
   * The ask operator (?) used below needs this implicit timeout.
   */
  implicit val timeout: Timeout = Timeout(3.seconds)

  @Test def programPrintsIdsZeroAndOneAndTerminates(): Unit = {
    val out = new ByteArrayOutputStream
    Console.withOut(out) {
      NewIdApp.main(Array())
      // Waiting for termination makes sure all output is written while it is still redirected.
      Await.result(NewIdApp.actorSystem.whenTerminated, 10.seconds)
    }
    val lines = """(user\d): (\d+)""".r.findAllMatchIn(out.toString).map(m => (m.group(1), m.group(2))).toList
    // Sorted because the two users may print in either order.
    assertEquals(List("user0", "user1"), lines.map(_._1).sorted)
    assertEquals(List("0", "1"), lines.map(_._2).sorted)
  }

  @Test def newIdCountsUpIgnoresUnknownAndStops(): Unit = {
    val out = new ByteArrayOutputStream
    Console.withOut(out) {
      val system = ActorSystem("test")
      val newId = system.actorOf(Props(new NewIdApp.NewId))
      def next() = Await.result(newId ? NewIdApp.NewId.GetNextId, 3.seconds)
      assertEquals(NewIdApp.User.Id(0), next())
      assertEquals(NewIdApp.User.Id(1), next())
      // An unknown message must not advance the counter, so the next id is still 2.
      newId ! "hello"
      assertEquals(NewIdApp.User.Id(2), next())
      // gracefulStop sends Stop and yields true once the actor has terminated.
      assertTrue(Await.result(gracefulStop(newId, 3.seconds, NewIdApp.NewId.Stop), 4.seconds))

      val user = system.actorOf(Props(new NewIdApp.User), "someUser")
      user ! "bye"
      Await.result(gracefulStop(user, 3.seconds), 4.seconds)
      Await.result(system.terminate(), 10.seconds)
    }
    assertTrue(out.toString.contains("NewId unknow message! hello"))
    assertTrue(out.toString.contains("someUser unknow message! bye"))
  }
}
