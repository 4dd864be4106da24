package RenvaNo;

// Which normalization passes run (NormalizationPipeline.addStepsForOptions asks use<Pass>() for each); built by OptionsBuilder.
// DEFAULT is what SharePointDriverConfig sets for a connection: implicit joins made explicit, * expanded, RIGHT JOIN turned
// into LEFT JOIN, table names and select-list aliases resolved, NOT pushed down, constant/contradictory criteria reduced,
// OR chains on one column turned into IN, functions substituted (FunctionSubstitutionSet.standard: NOW, CURDATE, CURTIME,
// LENGTH, MICROSECOND, EXTRACT as the functions the engine evaluates).
public final class NormalizationOptions {
	public static final NormalizationOptions DEFAULT = new OptionsBuilder()
		.withOption(NormalizationType.ImplicitCommaJoin, true).withOption(NormalizationType.ExpandAsterisk, true)
		.withOption(NormalizationType.RightJoin, true).withOption(NormalizationType.ResolveTableAlias, true)
		.withOption(NormalizationType.ReplaceAliasInGroupBy, true).withOption(NormalizationType.ReplaceAliasInOrderBy, true)
		.withOption(NormalizationType.ReplaceAliasInHaving, true).withOption(NormalizationType.CriteriaWithNot, true)
		.withOption(NormalizationType.Criteria, true).withOption(NormalizationType.ContradictoryCriteria, true)
		.withOption(NormalizationType.ReplaceOrLogicalOperatorWithInClause, true)
		.withOption(NormalizationType.FunctionSubstitute, true).build();

	private final OptionsBuilder options;

	public NormalizationOptions(OptionsBuilder options) {
		this.options = options;
	}

	public boolean isEnabled(NormalizationType type) {
		return options.isEnabled(type);
	}

	public boolean useImplicitCommaJoin() { return isEnabled(NormalizationType.ImplicitCommaJoin); }
	public boolean useImplicitNaturalJoin() { return isEnabled(NormalizationType.ImplicitNaturalJoin); }
	public boolean useImplicitCrossJoin() { return isEnabled(NormalizationType.ImplicitCrossJoin); }
	public boolean useImplicitInnerJoin() { return isEnabled(NormalizationType.ImplicitInnerJoin); }
	public boolean useConcatFlatten() { return isEnabled(NormalizationType.ConcatFlatten); }
	public boolean useOperationExpression() { return isEnabled(NormalizationType.OperationExpression); }
	public boolean useAnonymousAlias() { return isEnabled(NormalizationType.AnonymousAlias); }
	public boolean useExpandAsterisk() { return isEnabled(NormalizationType.ExpandAsterisk); }
	public boolean useAppendNestedQueryTableName() { return isEnabled(NormalizationType.AppendNestedQueryTableName); }
	public boolean useRightJoin() { return isEnabled(NormalizationType.RightJoin); }
	public boolean useNestedJoin() { return isEnabled(NormalizationType.NestedJoin); }
	public boolean useEquiInnerJoin() { return isEnabled(NormalizationType.EquiInnerJoin); }
	public boolean useRemoveDistinctIfColumnUnique() { return isEnabled(NormalizationType.RemoveDistinctIfColumnUnique); }
	public boolean useStrExprOrderBy() { return isEnabled(NormalizationType.StrExprOrderBy); }
	public boolean useCriteriaWithSubQuery() { return isEnabled(NormalizationType.CriteriaWithSubQuery); }
	public boolean useSemiAntiJoinExists() { return isEnabled(NormalizationType.SemiAntiJoinEXISTS); }
	public boolean useSemiAntiJoinIn() { return isEnabled(NormalizationType.SemiAntiJoinIN); }
	public boolean useFormulaAlias() { return isEnabled(NormalizationType.FormulaAlias); }
	public boolean useTableExprWithQuery() { return isEnabled(NormalizationType.TableExprWithQuery); }
	public boolean useConstantColumn() { return isEnabled(NormalizationType.ConstantColumn); }
	public boolean useDistinct() { return isEnabled(NormalizationType.Distinct); }
	public boolean useReplaceAliasInGroupBy() { return isEnabled(NormalizationType.ReplaceAliasInGroupBy); }
	public boolean useReplaceAliasInOrderBy() { return isEnabled(NormalizationType.ReplaceAliasInOrderBy); }
	public boolean useReplaceAliasInHaving() { return isEnabled(NormalizationType.ReplaceAliasInHaving); }
	public boolean useReplaceByAliasInGroupBy() { return isEnabled(NormalizationType.ReplaceByAliasInGroupBy); }
	public boolean useReplaceByAliasInOrderBy() { return isEnabled(NormalizationType.ReplaceByAliasInOrderBy); }
	public boolean useReplaceByAliasInHaving() { return isEnabled(NormalizationType.ReplaceByAliasInHaving); }
	public boolean useConstantInGroupBy() { return isEnabled(NormalizationType.ConstantInGroupBy); }
	public boolean useCountDistinct() { return isEnabled(NormalizationType.Count_Distinct); }
	public boolean useCriteriaInJoin() { return isEnabled(NormalizationType.CriteriaInJoin); }
	public boolean usePredictTrue() { return isEnabled(NormalizationType.PredictTrue); }
	public boolean useDistinctFrom() { return isEnabled(NormalizationType.DistinctFrom); }
	public boolean useCriteriaWithNot() { return isEnabled(NormalizationType.CriteriaWithNot); }
	public boolean useReplaceCaseWithNotIn() { return isEnabled(NormalizationType.ReplaceCaseWithNotIn); }
	public boolean useCriteria() { return isEnabled(NormalizationType.Criteria); }
	public boolean useCombineCriteria() { return isEnabled(NormalizationType.CombineCriteria); }
	public boolean useContradictoryCriteria() { return isEnabled(NormalizationType.ContradictoryCriteria); }
	public boolean useMinimizeCriteria() { return isEnabled(NormalizationType.MinimizeCriteria); }
	public boolean useWrapSubExpr() { return isEnabled(NormalizationType.WrapSubExpr); }
	public boolean useFixUniqueAlias() { return isEnabled(NormalizationType.FixUniqueAlias); }
	public boolean useFunctionSubstitute() { return isEnabled(NormalizationType.FunctionSubstitute); }
	public boolean useCoreFunctionSubstitute() { return isEnabled(NormalizationType.CoreFunctionSubstitute); }
	public boolean useDummyTable() { return isEnabled(NormalizationType.DummyTable); }
	public boolean useResolveObjectNames() { return isEnabled(NormalizationType.ResolveObjectNames); }
	public boolean useAnnotateTableName() { return isEnabled(NormalizationType.AnnotateTableName); }
	public boolean useEmptyGroupBy() { return isEnabled(NormalizationType.EmptyGroupBy); }
	public boolean useFullOuterJoin() { return isEnabled(NormalizationType.FullOuterJoin); }
	public boolean useResolveTableAlias() { return isEnabled(NormalizationType.ResolveTableAlias); }
	public boolean useRemoveCatalogColumnQualifier() { return isEnabled(NormalizationType.RemoveCatalogColumnQualifier); }
	public boolean useReplaceAliasInProjection() { return isEnabled(NormalizationType.ReplaceAliasInProjection); }
	public boolean useReplaceOrLogicalOperatorWithInClause() { return isEnabled(NormalizationType.ReplaceOrLogicalOperatorWithInClause); }
	public boolean useTransformMaxFunction() { return isEnabled(NormalizationType.TransformMaxFunction); }
	public boolean useTransformMinFunction() { return isEnabled(NormalizationType.TransformMinFunction); }
	public boolean useComparisonQuantifier() { return isEnabled(NormalizationType.ComparisonQuantifier); }
	public boolean useMinimizeIsnullKeyColumn() { return isEnabled(NormalizationType.MinimizeIsnullKeyColumn); }
	public boolean useTransformLikeToEquals() { return isEnabled(NormalizationType.TransformLikeToEquals); }
	public boolean useTableauOperator() { return isEnabled(NormalizationType.TableauOperator); }
	public boolean useOffsetNormalizer() { return isEnabled(NormalizationType.OffsetNormalizer); }
	public boolean usePropagateJoinCriteria() { return isEnabled(NormalizationType.PropagateJoinCriteria); }
}
