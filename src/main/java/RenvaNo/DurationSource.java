package RenvaNo;

interface DurationSource {
   long getDuration();
}
