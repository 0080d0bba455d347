package androidx.databinding;

/**
 * The mapper that DataBindingUtil creates (new androidx.databinding.DataBinderMapperImpl()): it
 * merges the app's mapper, which in turn names its dependency, the base adapters' mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.renvotra.gold.DataBinderMapperImpl());
  }
}
