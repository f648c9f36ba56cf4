window.stb_injector.fireEvent('stbInjected');
