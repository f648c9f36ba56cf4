if (document.body) { document.body.style.backgroundColor = 'transparent'; }
