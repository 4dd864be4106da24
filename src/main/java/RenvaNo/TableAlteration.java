/*
 * Parses an ALTER TABLE statement from a token stream, starting at the TABLE keyword, into a table
 * name, a qualified name and one AlterTableAction. The parser passed in gets the first chance to
 * supply a custom action and custom column definitions. The built-in grammar handles ADD (columns,
 * foreign keys and constraints), DROP (columns and constraints), ALTER COLUMN, and RENAME of a
 * column or of the table. Clones share their action object with the source.
 */
package RenvaNo;

public class TableAlteration extends Node {
   private boolean temporary = false;
   private AlterTableAction definition;

   public TableAlteration(ExpressionParser parser) {
      super(parser);
   }

   public TableAlteration(boolean temporary, AlterTableAction definition) {
      super((ExpressionParser)null);
      this.temporary = temporary;
      this.definition = definition;
   }

   public TableAlteration(TokenStream stream, ExpressionParser parser) throws Exception {
      super(parser);
      stream.expect("TABLE");
      this.temporary = StringHelper.parseIfExists(stream);
      Principal table = StringHelper.parseTableName(stream, this.parser);
      this.tableName = table.getName();
      // The full name is rebuilt from catalog, schema and the bare name, so tableName holds only
      // the last part.
      this.qualifiedTableName = Principal.of(table.getCatalog(), table.getSchema(), this.tableName).getFullName();
      // With no parser the custom hook is skipped, so the built-in grammar below always runs.
      if (parser != null) {
         this.definition = (AlterTableAction)parser.parseCustomAlterAction(stream);
      }

      // fall back to the built-in grammar when the parser supplies no action
      if (null == this.definition) {
         this.definition = this.parseAlterAction(stream);
      }

   }

   @Override
   public void check(QueryVisitor visitor) throws Exception {
   }

   public boolean isTemporary() {
      return this.temporary;
   }

   public AlterTableAction getDefinition() {
      return this.definition;
   }

   public void setDefinition(AlterTableAction definition) {
      this.definition = definition;
   }

   @Override
   public Object clone() {
      // The parser-only constructor reads no tokens, so copyFrom alone fills in the fields.
      TableAlteration copy = new TableAlteration((ExpressionParser)null);
      copy.copyFrom(this);
      return copy;
   }

   @Override
   protected void copyFrom(Node source) {
      super.copyFrom(source);
      TableAlteration other = (TableAlteration)source;
      this.temporary = other.temporary;
      // Only the reference is copied, so the clone and its source hold the same AlterTableAction.
      this.definition = other.definition;
   }

   /**
    * Peeks at the first keyword and dispatches on it, and each branch decides when to consume
    * tokens. Any keyword other than ADD, DROP, ALTER or RENAME raises a parse error that names the
    * token.
    */
   private AlterTableAction parseAlterAction(TokenStream stream) throws Exception {
      boolean ifNotExists = false;
      boolean isColumn = false;
      int count = 0;
      CloneableList columns = new CloneableList();
      Token keyword = stream.peek();
      if (keyword.isKeyword("ADD")) {
         stream.next();
         Token nextKeyword = stream.peek();
         Principal table;
         ConstraintDefinition constraint;
         // ADD COLUMN consumes COLUMN, sets isColumn and falls through to the column definitions.
         // Without COLUMN, FOREIGN, CONSTRAINT and PRIMARY/UNIQUE/CHECK are tried first, and each
         // of these returns at once.
         if (nextKeyword.isKeyword("COLUMN")) {
            stream.next();
            nextKeyword = stream.peek();
            isColumn = true;
         } else {
            CloneableList fromColumns;
            // Example: ADD FOREIGN KEY (a, b) REFERENCES t (x, y) gives an AddForeignKeyAction
            // with source columns a and b, table t, and referenced columns x and y.
            if (nextKeyword.isKeyword("FOREIGN")) {
               stream.next();
               stream.expect("KEY");
               stream.expect(Token.OPEN_PAREN.text);
               fromColumns = StringHelper.parseColumnList(stream, this);
               stream.expect(Token.CLOSE_PAREN.text);
               stream.expect("REFERENCES");
               table = StringHelper.parseObjectName(stream, this.parser);
               stream.expect(Token.OPEN_PAREN.text);
               CloneableList refColumns = StringHelper.parseColumnList(stream, this);
               stream.expect(Token.CLOSE_PAREN.text);
               return new AddForeignKeyAction(fromColumns, table, refColumns);
            }

            if (nextKeyword.isKeyword("CONSTRAINT")) {
               stream.next();
               table = StringHelper.parseObjectName(stream, this.parser);
               constraint = StringHelper.parseConstraint(stream, this);
               return new AddConstraintAction(table, constraint);
            }

            // These keywords are not consumed here because they begin the constraint body that
            // parseConstraint reads.
            if (nextKeyword.isKeyword("PRIMARY") || nextKeyword.isKeyword("UNIQUE") || nextKeyword.isKeyword("CHECK")) {
               constraint = StringHelper.parseConstraint(stream, this);
               return new AddConstraintAction(constraint);
            }
         }

         // An opening parenthesis starts a list of column definitions, such as ADD (a INT, b
         // TEXT); otherwise exactly one column is read.
         if (nextKeyword.equals(Token.OPEN_PAREN)) {
            StringHelper.parseColumnDefinitions(stream, columns, this.parser);
         } else {
            // IF must be followed by NOT EXISTS, or expect fails.
            if (nextKeyword.isKeyword("IF")) {
               stream.next();
               stream.expect("NOT");
               stream.expect("EXISTS");
               ifNotExists = true;
            }

            // As with the whole action, the parser's own column definition is tried before the
            // built-in one.
            SqlTypeDefinition column = this.parser != null ? this.parser.parseColumnDefinition(stream) : null;
            if (null == column) {
               column = StringHelper.parseColumnDefinition(stream, this.parser);
            }

            columns.add(column);
         }

         return new AddColumnsAction(columns, isColumn, ifNotExists);
      } else if (keyword.isKeyword("DROP")) {
         stream.next();
         // Unlike ADD, the keyword after DROP is consumed at once, so the CONSTRAINT branch reads
         // the constraint name directly.
         Token nextKeyword = stream.next();
         boolean flag;
         if (nextKeyword.isKeyword("COLUMN")) {
            flag = StringHelper.parseIfExists(stream);
            CloneableList sourceColumns;
            // Dropped column names may appear with or without surrounding parentheses.
            if (stream.peek().equals(Token.OPEN_PAREN)) {
               stream.next();
               sourceColumns = StringHelper.parseColumnList(stream, this);
               stream.expect(Token.CLOSE_PAREN.text);
            } else {
               sourceColumns = StringHelper.parseColumnList(stream, this);
            }

            // Each dropped name becomes a bare SqlTypeDefinition that carries only the name, so
            // DropColumnsAction receives the same element type as the ADD forms.
            for (NamedSchemaElement item : (CloneableList<NamedSchemaElement>)sourceColumns) {
               SqlTypeDefinition column = new SqlTypeDefinition();
               column.name = item.getName();
               columns.add(column);
            }

            return new DropColumnsAction(columns, flag);
         } else if (nextKeyword.isKeyword("CONSTRAINT")) {
            Principal table = StringHelper.parseObjectName(stream, this.parser);
            return new DropConstraintAction(table);
         } else {
            throw stream.error(ParserErrorFactory.format("Unrecognized keyword: {0}", new Object[]{nextKeyword.text}));
         }
      } else if (keyword.isKeyword("ALTER")) {
         stream.next();
         stream.expect("COLUMN");
         // ALTER COLUMN takes exactly one column definition.
         columns.add(StringHelper.parseColumnDefinition(stream, this.parser));
         return new AlterColumnStatement(columns);
      } else if (keyword.isKeyword("RENAME")) {
         stream.next();
         // RENAME COLUMN old TO new reads each name as a single raw token. Plain RENAME TO reads a
         // table name that may be qualified and keeps its full name.
         if (stream.peek().isKeyword("COLUMN")) {
            stream.expect("COLUMN");
            String columnName = stream.next().text;
            stream.expect("TO");
            String newName = stream.next().text;
            return new RenameColumnOperation(new ColumnNode(columnName), new ColumnNode(newName));
         } else {
            stream.expect("TO");
            Principal table = StringHelper.parseTableName(stream, this.parser);
            return new RenameTableOperation(Principal.of(table.getCatalog(), table.getSchema(), table.getName()).getFullName());
         }
      } else {
         throw stream.error(ParserErrorFactory.format("Unrecognized keyword: {0}", new Object[]{keyword.text}));
      }
   }
}
