package br.com.velvonor.ecf.telas.editors;

public class ClienteFornecedorEditor extends VelvonorEditor{

    
    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable>  RuntimeException rethrow$(Throwable thrown) throws  T{
        // Erased cast: T becomes Throwable at runtime, so this never returns normally.
        throw (T) (thrown);
    }    
   
   
}
