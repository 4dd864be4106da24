package RenvaNo;

// A connection a remoting session holds on a driver (MySqlConnection); closing it releases the driver connection.
interface Connection {
}
