package RenvaNo;

// The remoting/SQL messages the statement and packet code build: Messages' format and buildMessage.
public class RemotingMessageBundle extends Messages {
}
