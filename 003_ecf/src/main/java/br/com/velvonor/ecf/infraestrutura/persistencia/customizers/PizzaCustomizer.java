package br.com.velvonor.ecf.infraestrutura.persistencia.customizers;

import br.com.velvonor.ecf.dominio.modelo.produto.pizza.Pizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizzaProduto;

import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.mappings.ForeignReferenceMapping;

public class PizzaCustomizer implements DescriptorCustomizer {

	@Override
	public void customize(ClassDescriptor descriptor) throws Exception {
		// The sabores of a pizza product stay with it for Reativar: remove() of the product (a soft delete) no longer
		// deletes their rows of Produto_SaborPizzaProduto nor the SaborPizzaProduto (taking one out of the list still does).
		ForeignReferenceMapping sabores = (ForeignReferenceMapping) descriptor.getMappingForAttributeName("sabores");
		sabores.setIsCascadeOnDeleteSetOnDatabase(true);
		// The flag above covers the join table rows. Turning off cascade remove also stops
		// remove() from scheduling each SaborPizzaProduto for deletion.
		sabores.setCascadeRemove(false);
		// In an embeddable, the product's remove() still deletes the orphan-removal targets of a join table list: skip them.
		descriptor.getEventManager().addListener(new DescriptorEventAdapter() {

			@Override
			public void preDelete(DescriptorEvent event) {
				// This runs at commit, when the Pizza is deleted. Each sabor marked here is
				// skipped by the commit, so no DELETE is written for it.
				for (SaborPizzaProduto sabor : ((Pizza) event.getObject()).getSabores()) {
					event.getSession().getCommitManager().markIgnoreCommit(sabor);
				}
			}
		});
	}

}
