package RenvaNo;

/**
 * Kinds of join between table sources. NONE means there is no join at all, not a kind of join.
 */
public enum JoinType {

    /**
     * LEFT join.
     */
    LEFT,
    
    /** 
     * RIGHT option is the opposite of LEFT join.
     */
    RIGHT,
    
    /** 
     * FULL join works differently from left and right join to ensure that all records on both
     * sides are returned.
     */
    FULL,
    
    /**
     * INNER join.
     */
    INNER,
    
    /**
     * CROSS join.
     */
    CROSS,

    /**
     * NATURAL is a simplified way to specify join
     */
    NATURAL,

    /**
     * Comma based join
     */
    COMMA,

    /**
     * LEFT SEMI join
     */
    LEFT_SEMI,

    /**
     * LEFT ANTI join
     */
    LEFT_ANTI,

    /**
     * No join.
     */
    NONE
}
