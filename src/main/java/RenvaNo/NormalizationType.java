package RenvaNo;

// The normalization passes NormalizationPipeline can run, one option each in NormalizationOptions.
public enum NormalizationType implements Session {
	ImplicitCommaJoin, ImplicitNaturalJoin, ImplicitCrossJoin, ImplicitInnerJoin, ConcatFlatten, OperationExpression,
	AnonymousAlias, ExpandAsterisk, AppendNestedQueryTableName, RightJoin, NestedJoin, EquiInnerJoin,
	RemoveDistinctIfColumnUnique, StrExprOrderBy, CriteriaWithSubQuery, SemiAntiJoinEXISTS, SemiAntiJoinIN, FormulaAlias,
	TableExprWithQuery, ConstantColumn, Distinct, ReplaceAliasInGroupBy, ReplaceAliasInOrderBy, ReplaceAliasInHaving,
	ReplaceByAliasInGroupBy, ReplaceByAliasInOrderBy, ReplaceByAliasInHaving, ConstantInGroupBy, Count_Distinct,
	CriteriaInJoin, PredictTrue, DistinctFrom, CriteriaWithNot, ReplaceCaseWithNotIn, Criteria, CombineCriteria,
	ContradictoryCriteria, MinimizeCriteria, WrapSubExpr, FixUniqueAlias, FunctionSubstitute, CoreFunctionSubstitute,
	DummyTable, ResolveObjectNames, AnnotateTableName, EmptyGroupBy, FullOuterJoin, ResolveTableAlias,
	RemoveCatalogColumnQualifier, ReplaceAliasInProjection, ReplaceOrLogicalOperatorWithInClause, TransformMaxFunction,
	TransformMinFunction, ComparisonQuantifier, MinimizeIsnullKeyColumn, TransformLikeToEquals, TableauOperator,
	OffsetNormalizer, PropagateJoinCriteria
}
