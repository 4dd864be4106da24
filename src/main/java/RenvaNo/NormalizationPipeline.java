/*
 * Builds an ordered list of statement rewrite steps from normalization options and runs each step
 * over a parsed statement tree. Every normalize call clears the list and rebuilds it, so changed
 * options apply on the next call. addStepsForOptions decides which steps run and in what order,
 * and addStep turns each chosen type into a visitor. Every step shares the same metadata provider
 * and the same caller-owned error list, so problems from any step gather in one place. In strict
 * mode the tree is printed on entry, after each step, and on exit.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.List;

final class NormalizationPipeline
{
  /**
   * These are the visitors for the current pass, in run order; addStep fills the list and
   * normalize empties it first.
   */
  private ArrayList<ResultVisitor> steps = new ArrayList();
  /**
   * The options are read on every normalize call, not only here, to choose which steps get built.
   */
  private final NormalizationOptions options;
  /**
   * The context is handed only to MinimizeCriteria, the two function substitution steps, the two
   * min/max transforms and OffsetNormalizer.
   */
  private final SharePointContext context;
  /**
   * This caller-owned list is passed on to the steps; this class only forwards it and never reads
   * or clears it itself.
   */
  private final List<Exception> errors;
  private final MetadataProvider metadata;
  /**
   * This per-thread counter is used only for strict-mode tracing. Each thread keeps its own count,
   * so two threads may both print normalization 1, and the thread id in each line tells them
   * apart.
   */
  private static final ThreadLocal<Integer> depth = ThreadLocal.withInitial(() -> Integer.valueOf(0));
  
  public NormalizationPipeline(NormalizationOptions options, SharePointContext sharepointContext, MetadataProvider metadata, List<Exception> errors)
  {
    this.options = options;
    this.context = sharepointContext;
    this.errors = errors;
    this.metadata = metadata;
  }
  

  /**
   * Steps act on stmt through visit and nothing is returned, so any change a step makes is seen in
   * the tree passed in.
   */
  public void normalize(Node stmt)
  {
    // Clearing first keeps steps built by an earlier call from running again next to the ones
    // built now.
    steps.clear();
    addStepsForOptions(options);
    

    // This stays 0 when strict mode is off, because the counter is touched only in the traced
    // branch.
    int normalizationId = 0;
    long tid = StringUtils.currentThreadId();
    // Trace output of every normalization pass
    if (QueryNormalizer.strictMode) {
      // The counter is read, incremented and stored back; a stored 2 becomes 3, and this pass is
      // traced as normalization 3.
      normalizationId = depth.get().intValue();
      normalizationId++;
      depth.set(Integer.valueOf(normalizationId));
      System.out.println("***** Entering normalization " + normalizationId + " (Thread Id: " + tid + ") *****");
      System.out.println(stmt.toString());
    }
    
    // Each step sees the tree as the steps before it left it, in the order addStepsForOptions
    // queued them.
    for (ResultVisitor step : steps) {
      step.visit(stmt);
      if (QueryNormalizer.strictMode) {
        // getSession on the step labels which rewrite produced the tree printed below it.
        System.out.println("***** After <" + step.getSession() + ">  (Normalization: " + normalizationId + "; Thread Id: " + tid + ") *****");
        System.out.println(stmt.toString());
      }
    }
    if (QueryNormalizer.strictMode) {
      // The trailing CRLF leaves a blank line between traced passes.
      System.out.println("***** Exiting normalization " + normalizationId + " (Thread Id: " + tid + ") *****\r\n");
    }
  }
  
  /**
   * Tests one option per normalization type and queues the step when it is enabled. The order of
   * these tests is the order the steps later run, so moving a check changes what earlier rewrites
   * a step sees.
   */
  private void addStepsForOptions(NormalizationOptions normalizationOptions)
  {
    // At most one implicit join step is added, and the first enabled option in this chain wins;
    // with both comma and cross join enabled, only ImplicitCommaJoin is queued.
    if (normalizationOptions.useImplicitCommaJoin()) {
      addStep(NormalizationType.ImplicitCommaJoin);
    } else if (normalizationOptions.useImplicitNaturalJoin()) {
      addStep(NormalizationType.ImplicitNaturalJoin);
    } else if (normalizationOptions.useImplicitCrossJoin()) {
      addStep(NormalizationType.ImplicitCrossJoin);
    } else if (normalizationOptions.useImplicitInnerJoin()) {
      addStep(NormalizationType.ImplicitInnerJoin);
    }
    // From here on, each option is tested on its own, so any mix of these steps can be enabled
    // together.
    if (normalizationOptions.useConcatFlatten()) {
      addStep(NormalizationType.ConcatFlatten);
    }
    if (normalizationOptions.useOperationExpression()) {
      addStep(NormalizationType.OperationExpression);
    }
    if (normalizationOptions.useAnonymousAlias()) {
      addStep(NormalizationType.AnonymousAlias);
    }
    if (normalizationOptions.useExpandAsterisk()) {
      addStep(NormalizationType.ExpandAsterisk);
    }
    if (normalizationOptions.useAppendNestedQueryTableName()) {
      addStep(NormalizationType.AppendNestedQueryTableName);
    }
    if (normalizationOptions.useRightJoin()) {
      addStep(NormalizationType.RightJoin);
    }
    if (normalizationOptions.useNestedJoin()) {
      addStep(NormalizationType.NestedJoin);
    }
    if (normalizationOptions.useEquiInnerJoin()) {
      addStep(NormalizationType.EquiInnerJoin);
    }
    if (normalizationOptions.useRemoveDistinctIfColumnUnique()) {
      addStep(NormalizationType.RemoveDistinctIfColumnUnique);
    }
    if (normalizationOptions.useStrExprOrderBy()) {
      addStep(NormalizationType.StrExprOrderBy);
    }
    if (normalizationOptions.useCriteriaWithSubQuery()) {
      addStep(NormalizationType.CriteriaWithSubQuery);
    }
    if (normalizationOptions.useSemiAntiJoinExists()) {
      addStep(NormalizationType.SemiAntiJoinEXISTS);
    }
    if (normalizationOptions.useSemiAntiJoinIn()) {
      addStep(NormalizationType.SemiAntiJoinIN);
    }
    if (normalizationOptions.useFormulaAlias()) {
      addStep(NormalizationType.FormulaAlias);
    }
    if (normalizationOptions.useTableExprWithQuery()) {
      addStep(NormalizationType.TableExprWithQuery);
    }
    if (normalizationOptions.useRemoveDistinctIfColumnUnique()) {
      addStep(NormalizationType.RemoveDistinctIfColumnUnique);
    }
    if (normalizationOptions.useConstantColumn()) {
      addStep(NormalizationType.ConstantColumn);
    }
    if (normalizationOptions.useDistinct()) {
      addStep(NormalizationType.Distinct);
    }
    if (normalizationOptions.useReplaceAliasInGroupBy()) {
      addStep(NormalizationType.ReplaceAliasInGroupBy);
    }
    if (normalizationOptions.useReplaceAliasInOrderBy()) {
      addStep(NormalizationType.ReplaceAliasInOrderBy);
    }
    if (normalizationOptions.useReplaceAliasInHaving()) {
      addStep(NormalizationType.ReplaceAliasInHaving);
    }
    if (normalizationOptions.useReplaceByAliasInGroupBy()) {
      addStep(NormalizationType.ReplaceByAliasInGroupBy);
    }
    if (normalizationOptions.useReplaceByAliasInOrderBy()) {
      addStep(NormalizationType.ReplaceByAliasInOrderBy);
    }
    if (normalizationOptions.useReplaceByAliasInHaving()) {
      addStep(NormalizationType.ReplaceByAliasInHaving);
    }
    if (normalizationOptions.useConstantInGroupBy()) {
      addStep(NormalizationType.ConstantInGroupBy);
    }
    if (normalizationOptions.useCountDistinct()) {
      addStep(NormalizationType.Count_Distinct);
    }
    if (normalizationOptions.useCriteriaInJoin()) {
      addStep(NormalizationType.CriteriaInJoin);
    }
    if (normalizationOptions.usePredictTrue()) {
      addStep(NormalizationType.PredictTrue);
    }
    if (normalizationOptions.useDistinctFrom()) {
      addStep(NormalizationType.DistinctFrom);
    }
    if (normalizationOptions.useCriteriaWithNot()) {
      addStep(NormalizationType.CriteriaWithNot);
    }
    if (normalizationOptions.useReplaceCaseWithNotIn()) {
      addStep(NormalizationType.ReplaceCaseWithNotIn);
    }
    if (normalizationOptions.useCriteria()) {
      addStep(NormalizationType.Criteria);
    }
    if (normalizationOptions.useCombineCriteria()) {
      addStep(NormalizationType.CombineCriteria);
    }
    if (normalizationOptions.useContradictoryCriteria()) {
      addStep(NormalizationType.ContradictoryCriteria);
    }
    if (normalizationOptions.useMinimizeCriteria()) {
      addStep(NormalizationType.MinimizeCriteria);
    }
    if (normalizationOptions.useWrapSubExpr()) {
      addStep(NormalizationType.WrapSubExpr);
    }
    if (normalizationOptions.useFixUniqueAlias()) {
      addStep(NormalizationType.FixUniqueAlias);
    }
    if (normalizationOptions.useFunctionSubstitute()) {
      addStep(NormalizationType.FunctionSubstitute);
    }
    if (normalizationOptions.useCoreFunctionSubstitute()) {
      addStep(NormalizationType.CoreFunctionSubstitute);
    }
    if (normalizationOptions.useDummyTable()) {
      addStep(NormalizationType.DummyTable);
    }
    // ResolveObjectNames is queued ahead of AnnotateTableName, EmptyGroupBy and ResolveTableAlias,
    // so it runs before them when all are on.
    if (normalizationOptions.useResolveObjectNames()) {
      addStep(NormalizationType.ResolveObjectNames);
    }
    if (normalizationOptions.useAnnotateTableName()) {
      addStep(NormalizationType.AnnotateTableName);
    }
    if (normalizationOptions.useEmptyGroupBy()) {
      addStep(NormalizationType.EmptyGroupBy);
    }
    if (normalizationOptions.useFullOuterJoin()) {
      addStep(NormalizationType.FullOuterJoin);
    }
    if (normalizationOptions.useResolveTableAlias()) {
      addStep(NormalizationType.ResolveTableAlias);
    }
    if (normalizationOptions.useRemoveCatalogColumnQualifier()) {
      addStep(NormalizationType.RemoveCatalogColumnQualifier);
    }
    if (normalizationOptions.useReplaceAliasInProjection()) {
      addStep(NormalizationType.ReplaceAliasInProjection);
    }
    if (normalizationOptions.useReplaceOrLogicalOperatorWithInClause()) {
      addStep(NormalizationType.ReplaceOrLogicalOperatorWithInClause);
    }
    if (normalizationOptions.useTransformMaxFunction()) {
      addStep(NormalizationType.TransformMaxFunction);
    }
    if (normalizationOptions.useTransformMinFunction()) {
      addStep(NormalizationType.TransformMinFunction);
    }
    if (normalizationOptions.useComparisonQuantifier()) {
      addStep(NormalizationType.ComparisonQuantifier);
    }
    if (normalizationOptions.useMinimizeIsnullKeyColumn()) {
      addStep(NormalizationType.MinimizeIsnullKeyColumn);
    }
    if (normalizationOptions.useTransformLikeToEquals()) {
      addStep(NormalizationType.TransformLikeToEquals);
    }
    if (normalizationOptions.useTableauOperator()) {
      addStep(NormalizationType.TableauOperator);
    }
    if (normalizationOptions.useOffsetNormalizer()) {
      addStep(NormalizationType.OffsetNormalizer);
    }
    // This is tested last, so when enabled it runs after every other step.
    if (normalizationOptions.usePropagateJoinCriteria()) {
      addStep(NormalizationType.PropagateJoinCriteria);
    }
  }
  

  /**
   * Maps one normalization type to a new visitor and appends it to steps; each call adds at most
   * one visitor.
   */
  private void addStep(NormalizationType step)
  {
    switch (step) {
    case ImplicitCommaJoin: 
    case ImplicitNaturalJoin: 
    case ImplicitCrossJoin: 
    case ImplicitInnerJoin: 
      // The four implicit join kinds share one step class, told apart by the type passed in.
      this.steps.add(new ImplicitJoinStep(step, metadata, errors));
      break;
    case TableExprWithQuery: 
      // TableExprWithQuery also receives its own type, as the implicit join steps do.
      this.steps.add(new ExecutionVisitor(step, metadata, errors));
      break;
    case CriteriaWithSubQuery: 
      this.steps.add(new CriteriaWithSubQueryStep(metadata, errors));
      break;
    case CriteriaWithNot: 
      this.steps.add(new CriteriaWithNotStep(metadata, errors));
      break;
    case ReplaceCaseWithNotIn: 
      this.steps.add(new ReplaceCaseWithNotInRule(metadata, errors));
      break;
    case Criteria: 
      this.steps.add(new CriteriaStep(metadata, errors));
      break;
    case ResolveTableAlias: 
      this.steps.add(new ResolveTableAliasStep(metadata, errors));
      break;
    case FixUniqueAlias: 
      this.steps.add(new FixUniqueAliasStep(metadata, errors));
      break;
    case CriteriaInJoin: 
      this.steps.add(new CriteriaInJoinStep(metadata, errors));
      break;
    case OperationExpression: 
      this.steps.add(new OperationExpressionStep(metadata, errors));
      break;
    case AppendNestedQueryTableName: 
      this.steps.add(new AppendNestedQueryTableNameStep(metadata, errors));
      break;
    case RightJoin: 
      this.steps.add(new RightJoinExecutor(metadata, errors));
      break;
    case CombineCriteria: 
      this.steps.add(new CombineCriteriaStep(metadata, errors));
      break;
    case ContradictoryCriteria: 
      this.steps.add(new ContradictoryCriteriaStep(metadata, errors));
      break;
    case MinimizeCriteria: 
      // MinimizeCriteria takes the context as well as the metadata provider.
      this.steps.add(new MinimizeCriteriaStep(metadata, context, errors));
      break;
    case ConstantColumn: 
      this.steps.add(new ConstantColumnStep(metadata, errors));
      break;
    case EmptyGroupBy: 
      this.steps.add(new EmptyGroupByStep(metadata, errors));
      break;
    case FormulaAlias: 
      this.steps.add(new FormulaAliasStep(metadata, errors));
      break;
    case NestedJoin: 
      this.steps.add(new NestedJoinStep(metadata, errors));
      break;
    case Distinct: 
      this.steps.add(new DistinctStep(metadata, errors));
      break;
    case DistinctFrom: 
      this.steps.add(new DistinctFromStep(metadata, errors));
      break;
    case Count_Distinct: 
      this.steps.add(new CountDistinctStep(metadata, errors));
      break;
    case PredictTrue: 
      this.steps.add(new FilteredUpdateNode(metadata, errors));
      break;
    case EquiInnerJoin: 
      this.steps.add(new EquiInnerJoinStep(metadata, errors));
      break;
    case FullOuterJoin: 
      this.steps.add(new FullOuterJoinStep(metadata, errors));
      break;
    case SemiAntiJoinIN: 
      this.steps.add(new SemiAntiJoinRunner(metadata, errors));
      break;
    case SemiAntiJoinEXISTS: 
      this.steps.add(new SemiAntiJoinExistsStep(metadata, errors));
      break;
    case FunctionSubstitute: 
      // Both substitution types use FilterRewriter and differ only in the type tag and the
      // substitution set: standard here and core in the next case.
      this.steps.add(new FilterRewriter(NormalizationType.FunctionSubstitute, context, metadata, errors, FunctionSubstitutionSet.standard));
      break;
    case CoreFunctionSubstitute: 
      this.steps.add(new FilterRewriter(NormalizationType.CoreFunctionSubstitute, context, metadata, errors, FunctionSubstitutionSet.core));
      break;
    case RemoveDistinctIfColumnUnique: 
      this.steps.add(new RemoveDistinctIfColumnUniqueStep(metadata, errors));
      break;
    case StrExprOrderBy: 
      this.steps.add(new StrExprOrderByStep(metadata, errors));
      break;
    case WrapSubExpr: 
      this.steps.add(new WrapSubExprStep(metadata, errors));
      break;
    case ConcatFlatten: 
      this.steps.add(new ConcatFlattenStep(metadata, errors));
      break;
    case ExpandAsterisk: 
      this.steps.add(new ExpandAsteriskStep(metadata, errors));
      break;
    case AnonymousAlias: 
      this.steps.add(new AnonymousAliasStep(metadata, errors));
      break;
    case ReplaceAliasInGroupBy: 
    case ReplaceAliasInOrderBy: 
    case ReplaceAliasInHaving: 
      // The three ReplaceAliasIn kinds share one class, and the step argument tells it which of
      // the three it is running as.
      this.steps.add(new ReplaceAliasStep(metadata, errors, step));
      break;
    case ReplaceByAliasInGroupBy: 
    case ReplaceByAliasInOrderBy: 
    case ReplaceByAliasInHaving: 
      // The three ReplaceByAlias kinds follow the same pattern with their own shared class.
      this.steps.add(new AliasReplacementVisitor(metadata, errors, step));
      break;
    case ConstantInGroupBy: 
      // ConstantInGroupBy also receives its own type.
      this.steps.add(new ConstantInGroupByStep(metadata, errors, step));
      break;
    case DummyTable: 
      // DummyTable is the only step built without the metadata provider.
      this.steps.add(new DummyTableStep(errors));
      break;
    case ResolveObjectNames: 
      this.steps.add(new ResolveObjectNamesStep(metadata, errors));
      break;
    case AnnotateTableName: 
      this.steps.add(new AnnotateTableNameStep(metadata, errors));
      break;
    case ReplaceAliasInProjection: 
      this.steps.add(new ReplaceAliasInProjectionStep(metadata, errors));
      break;
    case ReplaceOrLogicalOperatorWithInClause: 
      this.steps.add(new ReplaceOrWithInClauseStep(metadata, errors));
      break;
    case ComparisonQuantifier: 
      this.steps.add(new ComparisonQuantifierStep(metadata, errors));
      break;
    case MinimizeIsnullKeyColumn: 
      this.steps.add(new MinimizeIsnullKeyColumnStep(metadata, errors));
      break;
    case TableauOperator: 
      this.steps.add(new TableauOperatorStep(metadata, errors));
      break;
    case TransformMaxFunction: 
      // The max and min transforms share one class, told apart by the type tag, and both take the
      // context.
      this.steps.add(new MinMaxFunctionTransform(NormalizationType.TransformMaxFunction, context, metadata, errors));
      break;
    case TransformMinFunction: 
      this.steps.add(new MinMaxFunctionTransform(NormalizationType.TransformMinFunction, context, metadata, errors));
      break;
    case TransformLikeToEquals: 
      this.steps.add(new TransformLikeToEqualsStep(metadata, errors));
      break;
    case RemoveCatalogColumnQualifier: 
      this.steps.add(new RemoveCatalogQualifierRule(metadata, errors));
      break;
    case OffsetNormalizer: 
      // OffsetNormalizer is built with the context between metadata and errors, the same argument
      // order MinimizeCriteria uses.
      this.steps.add(new OffsetNormalizerStep(metadata, context, errors));
      break;
    case PropagateJoinCriteria: 
      this.steps.add(new PropagateJoinCriteriaStep(metadata, errors));
      break;
    // A type with no case here adds nothing, so an enabled option whose type is missing from this
    // switch is skipped.
    default: 
      break;
    }
    
  }
}
