package be.talvotec.newId

object NewIdApp extends App {

  import akka.actor.{Actor, ActorSystem, Props, ActorRef}
  import akka.pattern.ask
  import concurrent.duration._
  import akka.util.Timeout
  import concurrent._

  /**
   * Also the ask's timeout: the future fails after 3 s, so the 10 s wait below never runs in full.
   */
  implicit val _ = Timeout(3 seconds)

  // The actor system
  val actorSystem = ActorSystem("Akka-System-NewIdApp")

  object NewId {
    val GetNextId = 0
    val Stop = 1
  }

  class NewId() extends Actor {
    import NewId._
    import User._

    var lastIdUsed = -1

    override def receive = {
      // Send back to the requestor a Id.
      case GetNextId =>
        // Messages arrive one at a time, so ids are distinct, starting at 0.
        lastIdUsed = lastIdUsed + 1
        sender ! Id(lastIdUsed)
      // Stop the actor
      case Stop => context.stop(self)
      case m => println(s"NewId unknow message! $m"); System.out.flush()
    }
  }

  val newId = actorSystem.actorOf(Props(new NewId), name = "newId")

  // Create 2 user actors, tha request an ID
  object User {
    /**
     * Start equals GetNextId; the receiving actor alone decides the meaning.
     */
    val Start = 0
    case class Id(id: Int)
  }

  class User() extends Actor {

    import User._
    import NewId._

    var mainActor: ActorRef = null

    override def receive = {
      // Started by a Start message, this actor requests an ID
      case Start =>
        mainActor = sender
        newId ! GetNextId
      // The ID created and send back by the newId actor
      case Id(i) =>
        println(s"${self.path.name}: $i")
        System.out.flush()
        // For user1 the sender is the ask's temporary actor, so this completes its future; user0's
        // reply goes to dead letters.
        mainActor ! Nil
      case message => println(s"${self.path.name} unknow message! $message"); System.out.flush()
    }
  }

  val user0 = actorSystem.actorOf(Props(new User), name = "user0")

  val user1 = actorSystem.actorOf(Props(new User), name = "user1")
  user0 ! User.Start

  // Ask the second user to start and wait up to 10 s for its answer
  val future = user1 ? User.Start
  Await.ready(future, 10 seconds)

  // Stop the ID actor and the system
  newId ! NewId.Stop
  actorSystem.terminate
}
